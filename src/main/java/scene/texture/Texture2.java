/*
 * Disposable texture that reports its width and height in pixels. It accepts minification and
 * magnification filters and u and v wrap modes from the nested enums. MutableTexture adds no
 * members of its own.
 */
package scene.texture;

import d.a.e.a.asset.Disposable2;

public interface Texture2 extends Disposable2
{
    void setFilter(TextureFilter minFilter, TextureFilter magFilter);

    void setWrap(TextureWrap uWrap, TextureWrap vWrap);

    int getHeight();

    int getWidth();

    interface MutableTexture extends Texture2
    {



    }

    enum TextureFilter
    {

        NEAREST,
        NEAREST_MIPMAP_NEAREST,
        NEAREST_MIPMAP_LINEAR,
        LINEAR,
        LINEAR_MIPMAP_NEAREST,
        LINEAR_MIPMAP_LINEAR;

    }

        enum TextureWrap
        {

            REPEAT,
            MIRRORED_REPEAT,
            CLAMP_TO_EDGE

        }
}
