/*
 * Loads a scene described in JSON. The whole file is parsed into a JsonValue tree, which the
 * JsonSceneConverter turns into a Scene. The scene's dependencies are one mutable texture for each
 * of its first three nodes plus a texture for the root path.
 */
package app.asset.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;

import app.asset.scene.TriplanarLoader;
import gltf.converter.JsonSceneConverter;
import scene.model.Scene;
import scene.model.descriptor.ModelDescriptor;
import engine.loading.params.AssetParameters;
import engine.loading.params.JsonParameters;
import engine.loading.params.ModelLoadConfig;
import scene.texture.Texture2;

public class JsonSceneLoader extends AbstractDataLoader {
    public final JsonReader jsonReader = new JsonReader();

    public JsonSceneLoader(FileHandleResolver resolver, JsonParameters defaultParams) {
        super(resolver, new JsonSceneConverter(new TriplanarLoader()), defaultParams);
    }

    @Override
    public Object readInput(FileHandle fileHandle, AssetParameters parameters) {
        return jsonReader.parse(fileHandle.readString());
    }

    @Override
    public Array<AssetDescriptor> getDependenciesFor(Object inputScene, boolean needKeepNative) {
        Scene data = (Scene) inputScene;
        Array<AssetDescriptor> deps = new Array<>();
        // Assumes the scene has nodes 0 to 2. For each node, an Options object receives the node's
        // path for every SceneItemKey, and the descriptor is named after the X_POSITIF path, so
        // two nodes sharing that path give descriptors with the same name.
        for (int i = 0; i < 3; i++) {
            ModelDescriptor input = data.getNode(i);
            ModelLoadConfig.Options params = new ModelLoadConfig.Options("");
            for (ModelDescriptor.SceneItemKey key : ModelDescriptor.SceneItemKey.values()) {
                String absPath = input.getPath(key);
                params.paths.put(key, absPath);
            }
            deps.add(new AssetDescriptor(
                    input.getPath(ModelDescriptor.SceneItemKey.X_POSITIF),
                    Texture2.MutableTexture.class, new DataLoaderParameters(params)
            ));
        }
        AssetDescriptor rootDescriptor = createDescriptor(data.getRoot().path, needKeepNative);
        deps.add(rootDescriptor);
        return deps;
    }
}
