/*
 * Builds a GdxTexture from a texture descriptor in one of three ways: an embedded image is cut
 * from its stream by offset and length and decoded into a Pixmap, an internal descriptor is loaded
 * from the internal files by path, and any other is loaded from an absolute path.
 */
package app.asset.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import app.render.texture.GdxTexture;
import d.a.e.a.asset.Disposable2;
import gltf.converter.ModelLoaderSpec;
import scene.texture.EmbeddedTexture;
import scene.texture.TextureDescriptor2;
import scene.texture.TextureLoader;

public class TextureDataLoader implements ModelLoaderSpec.Creator {
    @Override
    public Disposable2 create(Object object, TextureLoader textureLoader) {
        final TextureDescriptor2 asset = (TextureDescriptor2) object;
        GdxTexture texture2;

        if (asset instanceof EmbeddedTexture) {
            EmbeddedTexture embeddedResource = (EmbeddedTexture) asset;
            // read the embedded image slice from the shared stream
            byte[] bytes = new byte[embeddedResource.length];

            // Rewinding first makes the offset count from the stream's reset point, not from
            // wherever an earlier read of another embedded image stopped.
            embeddedResource.stream.reset();
            embeddedResource.stream.skip(embeddedResource.offset);
            embeddedResource.stream.read(bytes, 0, embeddedResource.length);

            Pixmap pixmap = new Pixmap(bytes, 0, embeddedResource.length);

            // A png extension asks for RGBA8888, and any other non-null one, such as jpg, asks for
            // RGB888. Mipmaps are generated for embedded and absolute textures but not for
            // internal ones.
            texture2 = new GdxTexture(new Texture(
                    pixmap,
                    embeddedResource.extension == null ? null : (embeddedResource.extension.equals("png") ? Pixmap.Format.RGBA8888 : Pixmap.Format.RGB888),
                    true));
            // The Texture has already been created from the pixmap, so the decoded CPU copy is
            // freed here.
            pixmap.dispose();
        } else if (asset.internal) {
            texture2 = new GdxTexture(new Texture(Gdx.files.internal(asset.path), false));
        } else {
            texture2 = new GdxTexture(new Texture(Gdx.files.absolute(asset.path), true));
        }

        return texture2;
    }
}
