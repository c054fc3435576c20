/*
 * Loads a Texture2 for a libGDX AssetManager. All the work happens in loadSync, on the render
 * thread: loadAsync does nothing and no dependencies are declared. loadSync builds or reuses a
 * ModelLoadConfig, marks it internal only when the resolved file is internal, fills in a missing
 * extension from the file name, and then hands everything to one shared ImageConverter.
 */
package app.asset.loader;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.asset.scene.TextureDataLoader;
import engine.loading.params.ModelLoadConfig;
import gltf.converter.ImageConverter;
import scene.texture.Texture2;

public class ModelAssetLoader extends AsynchronousAssetLoader<Texture2, DataLoaderParameters<Texture2, ModelLoadConfig>> {

    public ModelAssetLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    /**
     * One converter, built once per loader with its own TextureDataLoader, is reused for every
     * file this loader handles.
     */
    public final ImageConverter modelLoader = new ImageConverter(new TextureDataLoader());


    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, DataLoaderParameters<Texture2, ModelLoadConfig> parameter) {
        // Returning null tells the AssetManager that this asset waits on no other assets.
        return null;
    }

    @Override
    public void loadAsync(AssetManager assets, String fileName, FileHandle file, DataLoaderParameters<Texture2, ModelLoadConfig> parameter) {

    }

    @Override
    public Texture2 loadSync(AssetManager assets, String fileName, FileHandle file, DataLoaderParameters<Texture2, ModelLoadConfig> parameter) {
        ModelLoadConfig config;
        // Without parameters a fresh config is built.
        if (parameter == null) {
            config = new ModelLoadConfig();
            config.internal = file.type() == Files.FileType.Internal;
        } else {
            // With parameters, params must hold a ModelLoadConfig or the cast throws. The file
            // is read where the manager's resolver found it, internal or not.
            config = (ModelLoadConfig) parameter.params;
            config.internal = file.type() == Files.FileType.Internal;
        }
        // A caller-supplied extension wins. Otherwise it is taken from the name: "tex/wall.png"
        // gives "png". A name with no dot gives lastIndexOf -1 + 1 = 0, so the whole name is used.
        if (config.extension == null) {
            config.extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        }
        // The name is passed both as the source and as the key, with null for the third argument.
        // The cast throws if convert returns something that is not a Texture2.
        return (Texture2) modelLoader.convert(fileName, fileName, null, config);
    }
}
