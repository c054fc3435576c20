/*
 * Loads glTF-style JSON scenes: it returns the file's text for the converter and, when needed,
 * loads the first external binary buffer the file names into the buffer parameters. The buffer
 * path is built from the model's folder and must canonicalize to somewhere inside that folder, or
 * loading stops with a GdxRuntimeException.
 */
package app.asset.stream;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;

import app.asset.loader.AbstractDataLoader;
import app.asset.scene.ModelBuilder2;
import gltf.converter.JsonConverter;
import engine.loading.params.AssetParameters;
import engine.loading.params.BufferParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class JsonBufferLoader extends AbstractDataLoader.SceneDataLoader {
    public final BaseJsonReader reader;

    public JsonBufferLoader(BaseJsonReader reader, FileHandleResolver resolver) {
        super(resolver, new JsonConverter(reader, new ModelBuilder2()), new BufferParams<>(""));
        this.reader = reader;
    }

    @Override
    public Object readInput(FileHandle fileHandle, AssetParameters parameters) {
        BufferParams bufferParams = (BufferParams) parameters;
        String json = fileHandle.readString();

        // Buffers already supplied by the caller are kept, and the file's buffer list is not read;
        // the shared default parameters still hold the last file's buffer, so theirs is read anew.
        if (bufferParams.buffers == null || bufferParams == defaultParams) {
            JsonValue root = reader.parse(new ByteArrayInputStream(json.getBytes()));

            JsonValue buffers = root.get("buffers");

            for (JsonValue jsonValue = buffers.child; jsonValue != null; jsonValue = jsonValue.next) {
                String uri = jsonValue.getString("uri");

                // Data URIs carry their bytes inline and are skipped; only the first external uri
                // is read, and then the loop stops.
                if (!uri.startsWith("data:")) {
                    String folder = fileHandle.parent().path() + "/";
                    // The uri is lower-cased before joining, so a model in /models/car naming
                    // "Car.BIN" reads /models/car/car.bin.
                    String bufferPath = folder + uri.toLowerCase();
                    if (!isInsideFolder(folder, bufferPath)) {
                        throw new GdxRuntimeException("Buffer is not inside the model folder: " + uri);
                    }
                    bufferParams.buffers = Gdx.files.absolute(bufferPath).readBytes();
                    break;
                }
            }
        }

        return json;
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first: "../other.bin" from
     * /models/car lands in /models and fails. The trailing separator on the prefix stops
     * /models/car2/x.bin from counting as inside /models/car, and an IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
