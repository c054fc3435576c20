/*
 * Loads a material library JSON file into a MaterialLibrary that holds the library id and the ids
 * of its materials. All parsing runs in loadAsync, which leaves the result in loadedLibrary.
 * loadSync hands that result out and clears the field, so the two calls for one file must run in
 * that order with no other load between them.
 */
package app.asset.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.ByteArrayInputStream;

import d.a.e.a.array.InnerArray;
import gltf.converter.source.MaterialLibrary;
import gltf.converter.source.JsonSource;

public class MaterialLibraryLoader extends AsynchronousAssetLoader<MaterialLibrary,
        MaterialLibraryLoader.MaterialLibraryParameters> {
    public final JsonSource parser;
    public MaterialLibrary loadedLibrary;

    public MaterialLibraryLoader(BaseJsonReader reader, FileHandleResolver resolver) {
        super(resolver);
        parser = new JsonSource(reader);
    }

    /**
     * No dependencies: the library records material ids only and loads nothing else.
     */
    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, MaterialLibraryParameters parameters) {
        return null;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle fileHandle, MaterialLibraryParameters parameter) {
        String content = fileHandle.readString();
        BaseJsonReader reader = parser.reader;
        JsonValue json = reader.parse(new ByteArrayInputStream(content.getBytes()));

        // require throws when the top-level id is missing, so a library without an id fails to
        // load.
        String id = json.require("id").asString();

        InnerArray<String> materials = new InnerArray<>(16);
        JsonValue matArray = json.get("materials");
        // A missing materials array gives an empty library; each entry that is present must have
        // an id field.
        if (matArray != null) {
            for (JsonValue mat : matArray) {
                String k = mat.get("id").asString();
                materials.add(k);
            }
        }
        loadedLibrary = new MaterialLibrary(id, materials);
    }

    @Override
    public MaterialLibrary loadSync(AssetManager manager, String fileName, FileHandle file, MaterialLibraryParameters parameter) {
        MaterialLibrary library = loadedLibrary;
        loadedLibrary = null;
        return library;
    }

    static public class MaterialLibraryParameters extends AssetLoaderParameters<MaterialLibrary> {
    }
}
