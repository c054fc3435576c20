/*
 * Adapts a libGDX Texture to the Texture2 interface by mapping the Texture2 filter and wrap enums
 * onto libGDX ones. Both constructors bind the texture and, outside WebGL, raise its anisotropic
 * filtering to the driver's maximum. That maximum is read once and cached for all instances.
 */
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

public final class GdxTexture implements Texture2, Disposable {
    public final Texture texture;
    public static FloatBuffer maxAnisotropyBuffer;

    /**
     * Takes ownership of the given texture: dispose releases it.
     */
    public GdxTexture(Texture texture) {
        this.texture = texture;
        // Binding first makes the following glTexParameterf call act on this texture.
        this.texture.bind();
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            // GL_TEXTURE_MAX_ANISOTROPY_EXT
            Gdx.gl20.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAX_ANISOTROPY_EXT, getMaxAnisotropy());
        }
    }

    /**
     * Uploads the pixmap into a new Texture; the pixmap itself is not disposed here.
     */
    public GdxTexture(Pixmap pixmap) {
        this.texture = new Texture(pixmap);
        this.texture.bind();
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            // GL_TEXTURE_MAX_ANISOTROPY_EXT
            Gdx.gl20.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAX_ANISOTROPY_EXT, getMaxAnisotropy());
        }
    }

    /**
     * On the first call, queries the driver's maximum anisotropy into a shared 64-float buffer,
     * then returns its first value on every call. That first call must run on the thread that owns
     * the GL context. On WebGL the query is skipped and the buffer is left as allocated.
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

    /**
     * A null filter throws NullPointerException at the switch before the default branch is
     * reached.
     */
    public static Texture.TextureFilter toTextureFilter(Texture2.TextureFilter filter) {
        // Unknown filters fall back to Nearest.
        return switch (filter) {
            case NEAREST -> Texture.TextureFilter.Nearest;
            case NEAREST_MIPMAP_NEAREST -> Texture.TextureFilter.MipMapNearestNearest;
            case NEAREST_MIPMAP_LINEAR -> Texture.TextureFilter.MipMapNearestLinear;
            case LINEAR -> Texture.TextureFilter.Linear;
            case LINEAR_MIPMAP_NEAREST -> Texture.TextureFilter.MipMapLinearNearest;
            case LINEAR_MIPMAP_LINEAR -> Texture.TextureFilter.MipMapLinearLinear;
            default -> Texture.TextureFilter.Nearest;
        };
    }

    /**
     * As with filters, a null wrap throws at the switch.
     */
    public static Texture.TextureWrap toTextureWrap(Texture2.TextureWrap wrap) {
        // Unknown wraps fall back to Repeat.
        return switch (wrap) {
            case REPEAT -> Texture.TextureWrap.Repeat;
            case MIRRORED_REPEAT -> Texture.TextureWrap.MirroredRepeat;
            case CLAMP_TO_EDGE -> Texture.TextureWrap.ClampToEdge;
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
