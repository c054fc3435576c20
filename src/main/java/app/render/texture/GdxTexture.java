package app.render.texture;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;

import java.nio.FloatBuffer;

import scene.texture.Texture2;

/**
 * Wraps a libGDX Texture and applies the maximum anisotropy the driver reports.
 */
public final class GdxTexture implements Texture2, Disposable {
    public final Texture texture;
    public static FloatBuffer maxAnisotropyBuffer;

    public GdxTexture(Texture texture) {
        this.texture = texture;
        // The texture must be bound before its parameter is set.
        this.texture.bind();
        // WebGL is skipped because the anisotropy extension is not queried there.
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            // GL_TEXTURE_MAX_ANISOTROPY_EXT
            Gdx.gl20.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAX_ANISOTROPY_EXT, getMaxAnisotropy());
        }
    }

    public GdxTexture(Pixmap pixmap) {
        this.texture = new Texture(pixmap);
        this.texture.bind();
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            // GL_TEXTURE_MAX_ANISOTROPY_EXT
            Gdx.gl20.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAX_ANISOTROPY_EXT, getMaxAnisotropy());
        }
    }

    /**
     * Queried once and cached for all instances. On WebGL the buffer is left unfilled, so the
     * value read is whatever the new buffer holds.
     */
    public static float getMaxAnisotropy() {
        if (maxAnisotropyBuffer == null) {
            maxAnisotropyBuffer = BufferUtils.newFloatBuffer(16 * 4);
            if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
                // GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT
                Gdx.gl20.glGetFloatv(GL20.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, maxAnisotropyBuffer);
            }
        }
        return maxAnisotropyBuffer.get(0);
    }

    // mapped by the declaration order of Texture2.TextureFilter
    public static Texture.TextureFilter toTextureFilter(Texture2.TextureFilter filter) {
        // Relies on the enum order; reordering Texture2.TextureFilter changes the mapping
        // silently. Unknown ordinals fall back to Nearest.
        return switch (filter.ordinal()) {
            case 0 -> Texture.TextureFilter.Nearest;
            case 1 -> Texture.TextureFilter.MipMapNearestNearest;
            case 2 -> Texture.TextureFilter.MipMapNearestLinear;
            case 3 -> Texture.TextureFilter.Linear;
            case 4 -> Texture.TextureFilter.MipMapLinearNearest;
            case 5 -> Texture.TextureFilter.MipMapLinearLinear;
            default -> Texture.TextureFilter.Nearest;
        };
    }

    // mapped by the declaration order of Texture2.TextureWrap
    public static Texture.TextureWrap toTextureWrap(Texture2.TextureWrap wrap) {
        // Same ordinal rule; unknown ordinals fall back to Repeat.
        return switch (wrap.ordinal()) {
            case 0 -> Texture.TextureWrap.Repeat;
            case 1 -> Texture.TextureWrap.MirroredRepeat;
            case 2 -> Texture.TextureWrap.ClampToEdge;
            default -> Texture.TextureWrap.Repeat;
        };
    }

    @Override
    public void setFilter(Texture2.TextureFilter minFilter, Texture2.TextureFilter magFilter) {
        texture.setFilter(toTextureFilter(minFilter), toTextureFilter(magFilter));
    }

    @Override
    public void setWrap(Texture2.TextureWrap uWrap, Texture2.TextureWrap vWrap) {
        texture.setWrap(toTextureWrap(uWrap), toTextureWrap(vWrap));
    }

    @Override
    public void dispose() {
        texture.dispose();
    }

    @Override
    public int getHeight() {
        return texture.getHeight();
    }

    @Override
    public int getWidth() {
        return texture.getWidth();
    }
}
