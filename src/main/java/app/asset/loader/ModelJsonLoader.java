/*
 * Loads a PointCloud from a JSON file for a libGDX AssetManager. loadAsync reads the root's id,
 * the id of the first material (if any) and a path string. It tokenizes the path into point lists,
 * negates every y and keeps the first list. The result is parked in loadedAsset, and loadSync
 * hands it over and clears it. Because that one field links the two phases, each loadAsync must be
 * followed by its own loadSync before the loader starts another file.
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

import app.math.vector.vec2.Vector22;
import d.a.e.a.array.InnerArray;
import json.tokenizer.JsonSource;
import json.tokenizer.PathBuilder;
import json.tokenizer.TokenException;
import json.tokenizer.Tokenizer;
import gltf.converter.path.PathParser;
import scene.mesh.PointCloud;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ModelJsonLoader extends AsynchronousAssetLoader<PointCloud, ModelJsonLoader.ModelJsonLoaderParameters> {

    public ModelJsonLoader(BaseJsonReader reader, FileHandleResolver resolver) {
        super(resolver);
        this.jsonParser = new JsonSource(reader);
    }

    /**
     * Wraps the reader given to the constructor; only its jsonReader is used here.
     */
    public JsonSource jsonParser;
    /**
     * Holds the result between loadAsync and loadSync; it is null at all other times.
     */
    public PointCloud loadedAsset;

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, ModelJsonLoaderParameters parameter) {
        return null;
    }

    @Override
    public void loadAsync(AssetManager assets, String fileName, FileHandle file, ModelJsonLoaderParameters parameter) {
        // The file text is re-encoded to bytes with the platform default charset before parsing.
        JsonValue root = jsonParser.jsonReader.parse(new ByteArrayInputStream(file.readString().getBytes()));
        // require throws if the root has no "id"; "path" below is read the same way.
        String id = root.require("id").asString();
        JsonValue materials = root.get("materials");
        JsonValue firstMaterial;
        String material;
        // A missing "materials" entry or an empty one both leave material null; otherwise only the
        // first entry's id is used.
        if (materials != null && (firstMaterial = materials.child()) != null) {
            material = firstMaterial.get("id").asString();
        } else {
            material = null;
        }
        String path = root.require("path").asString();
        PathParser parser = new PathParser();
        PathBuilder collector = new PathBuilder();
        parser.handler = collector;
        // A tokenizing failure is routed to the parser's own reportError instead of escaping. Any
        // paths collected before the failure still reach the code below.
        try {
            parser.reader = new Tokenizer.TextSource(path);
            parser.parse();
        } catch (TokenException e) {
            parser.reportError(e.getMessage());
        }
        // Flip the y axis of every parsed point
        for (InnerArray<Vector22> points : collector.paths) {
            for (Vector22 v : points) {
                v.y = -v.y;
            }
        }
        InnerArray<Vector22> firstPath = collector.paths.get(0);
        loadedAsset = new PointCloud(id, material, firstPath);
    }

    @Override
    public PointCloud loadSync(AssetManager assets, String fileName, FileHandle file, ModelJsonLoaderParameters parameter) {
        PointCloud asset = loadedAsset;
        // Clearing the field means the next file's loadSync cannot return this asset again.
        loadedAsset = null;
        return asset;
    }

    public static class ModelJsonLoaderParameters extends AssetLoaderParameters<PointCloud> {
    }

}
