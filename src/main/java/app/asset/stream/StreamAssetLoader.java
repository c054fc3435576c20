/*
 * Hands the converter an input stream: the one supplied in StreamParams when present, otherwise a
 * new stream opened on the file.
 */
package app.asset.stream;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

import app.asset.loader.AbstractDataLoader;
import app.asset.scene.ModelBuilder2;
import gltf.converter.StreamConverter;
import engine.loading.params.AssetParameters;
import engine.loading.params.StreamParams;

public class StreamAssetLoader extends AbstractDataLoader.SceneDataLoader {
    public StreamAssetLoader(FileHandleResolver resolver) {
        super(resolver, new StreamConverter(new ModelBuilder2()), new StreamParams(""));
    }

    @Override
    public Object readInput(FileHandle fileHandle, AssetParameters parameters) {
        // The parameters must be StreamParams; a supplied stream takes precedence, and the file is
        // opened only when none was given.
        return ((StreamParams) parameters).stream != null
                ? ((StreamParams) parameters).stream
                : fileHandle.read();
    }
}
