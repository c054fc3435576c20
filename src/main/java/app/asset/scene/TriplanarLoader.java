/*
 * Builds a BoneConfig from a Scene. The first three descriptors each supply a cube map, loaded
 * through the texture cache from its X_POSITIF path and given the descriptor's intensity and
 * scale. The root's path supplies the splat map, and the scene itself is passed along.
 */
package app.asset.scene;

import app.model.loader.bones.BoneConfig;
import app.render.texture.CubemapTexture;
import d.a.e.a.array.InnerArray;
import d.a.e.a.asset.Disposable2;
import gltf.converter.ModelLoaderSpec;
import scene.model.Scene;
import scene.model.descriptor.ModelDescriptor;
import scene.texture.Texture2;
import scene.texture.TextureLoader;

public class TriplanarLoader implements ModelLoaderSpec {

    @Override
    public Disposable2 load(Object node, TextureLoader textureCache) {
        Scene triPlanarScene = (Scene) node;
        InnerArray<CubemapTexture> maps = new InnerArray<>(16);
        // Exactly nodes 0, 1 and 2 are read, so the scene must hold at least three.
        for (int i = 0; i < 3; i++) {
            ModelDescriptor config = triPlanarScene.getNode(i);
            // The cache must return a CubemapTexture for this path, or the cast throws.
            CubemapTexture map = (CubemapTexture) textureCache.loadAs(config.get(ModelDescriptor.SceneItemKey.X_POSITIF), Texture2.MutableTexture.class);
            map.intensity = config.intensity;
            map.scale = config.scale;
            maps.add(map);
        }
        Texture2 splatMap = textureCache.load(triPlanarScene.getRoot().path);
        return new BoneConfig(maps, splatMap, triPlanarScene);
    }
}
