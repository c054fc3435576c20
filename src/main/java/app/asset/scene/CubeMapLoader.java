/*
 * Builds a CubemapTexture from a ModelDescriptor. Six face paths are resolved through the resolver
 * given at construction, and the descriptor's scale and intensity go along with them.
 */
package app.asset.scene;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.render.texture.CubemapTexture;
import d.a.e.a.asset.Disposable2;
import gltf.converter.ModelLoaderSpec;
import scene.model.descriptor.ModelDescriptor;
import scene.texture.TextureLoader;

public class CubeMapLoader implements ModelLoaderSpec {

    public final FileHandleResolver resolver;

    public CubeMapLoader(FileHandleResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public Disposable2 load(Object node, TextureLoader textureCache) {
        // The node must be a ModelDescriptor, or the cast throws.
        ModelDescriptor config = (ModelDescriptor) node;
        // Faces are passed in the order -X, +X, -Y, +Y, -Z, +Z, each looked up by its key and
        // turned into a FileHandle by the resolver.
        return new CubemapTexture(
                resolver.resolve(config.get(ModelDescriptor.SceneItemKey.X_NEGATIF)),
                resolver.resolve(config.get(ModelDescriptor.SceneItemKey.X_POSITIF)),
                resolver.resolve(config.get(ModelDescriptor.SceneItemKey.Y_NEGATIF)),
                resolver.resolve(config.get(ModelDescriptor.SceneItemKey.Y_POSITIF)),
                resolver.resolve(config.get(ModelDescriptor.SceneItemKey.Z_NEGATIF)),
                resolver.resolve(config.get(ModelDescriptor.SceneItemKey.Z_POSITIF)),
                config.scale, config.intensity);
    }
}
