/*
 * Produces a mutable texture entirely in loadSync. It passes the descriptor's file name and
 * Options to a ResourceLoader backed by a CubeMapLoader that resolves files through the same
 * resolver. It declares no dependencies and does no background work.
 */
package app.asset.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.asset.scene.CubeMapLoader;
import gltf.converter.ResourceLoader;
import engine.loading.params.ModelLoadConfig;
import scene.texture.Texture2;

public class MaterialLoader extends AsynchronousAssetLoader<Texture2.MutableTexture, DataLoaderParameters<Texture2.MutableTexture,
        ModelLoadConfig.Options>> {
    public final ResourceLoader loader;

    public MaterialLoader(FileHandleResolver resolver) {
        super(resolver);
        loader = new ResourceLoader(new CubeMapLoader(resolver));
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
                                                  DataLoaderParameters<Texture2.MutableTexture,
                                                          ModelLoadConfig.Options> parameter) {
        return null;
    }

    /**
     * Empty because the conversion in loadSync does all the work.
     */
    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle fileHandle,
                          DataLoaderParameters<Texture2.MutableTexture, ModelLoadConfig.Options> parameter) {

    }

    @Override
    public Texture2.MutableTexture loadSync(AssetManager manager, String fileName, FileHandle handle,
                                            DataLoaderParameters<Texture2.MutableTexture, ModelLoadConfig.Options> parameter) {
        // Without parameters there are no Options to convert with, so the asset loads as null
        // instead of failing.
        if (parameter == null) {
            return null;
        }
        ModelLoadConfig.Options config = parameter.params;
        return loader.convert(fileName, fileName, null, config);
    }
}
