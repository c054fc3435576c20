/*
 * Wraps a libGDX Cubemap built from six face files as a Texture2.MutableTexture, with mipmaps and
 * linear filtering. On platforms other than WebGL, it also applies the highest anisotropy the
 * driver reports. Filter and wrap changes go through the Texture2 enum conversions in GdxTexture.
 */
package app.render.texture;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;

import scene.texture.Texture2;

public class CubemapTexture implements Texture2.MutableTexture {
	public final Cubemap cubemap;
	public static FloatBuffer maxAnisotropyBuffer;
	/**
	 * Intensity and scale are stored from the constructor's power and scaleToMeter; this class
	 * does not read them.
	 */
	public float intensity = 1;
	public float scale = 0f;

	/** Create cube from files **/
	public CubemapTexture(FileHandle first, FileHandle second, FileHandle third, FileHandle fourth, FileHandle fifth, FileHandle sixth, float scaleToMeter, float power) {
		intensity = power;
		scale = scaleToMeter;
		// Each pair of files is swapped: second becomes the positive X face and first the negative
		// X face, and likewise for Y and Z. true turns mipmaps on.
		cubemap = new Cubemap(
				second, first, fourth, third, sixth, fifth, true
		);
		cubemap.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		cubemap.bind();
		if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
			// The maximum anisotropy is queried once and kept in a static buffer shared by all
			// cubemaps.
			if (maxAnisotropyBuffer == null) {
				maxAnisotropyBuffer = BufferUtils.newFloatBuffer(64);
				if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
					// GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT
					Gdx.gl20.glGetFloatv(GL20.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, maxAnisotropyBuffer);
				}
			}
			// GL_TEXTURE_MAX_ANISOTROPY_EXT
			Gdx.gl20.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAX_ANISOTROPY_EXT, maxAnisotropyBuffer.get(0));
		}
	}

	@Override
	public void setFilter(Texture2.TextureFilter minFilter, Texture2.TextureFilter magFilter) {
		cubemap.setFilter(GdxTexture.toTextureFilter(minFilter), GdxTexture.toTextureFilter(magFilter));
	}

	@Override
	public void dispose() {
		cubemap.dispose();
	}

	@Override
	public int getHeight() {
		return cubemap.getHeight();
	}

	@Override
	public int getWidth() {
		return cubemap.getWidth();
	}

	@Override
	public void setWrap(Texture2.TextureWrap uWrap, Texture2.TextureWrap vWrap) {
		cubemap.setWrap(GdxTexture.toTextureWrap(uWrap), GdxTexture.toTextureWrap(vWrap));
	}
}
