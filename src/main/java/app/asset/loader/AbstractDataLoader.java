/*
 * Base AssetManager loader that parses a file while dependencies are being gathered, and builds
 * the finished object only in loadSync. getDependencies resolves the parameters and reads the file
 * through the subclass's readInput. It then runs the converter's parse step, caches the result
 * under the file name and asks the subclass which textures that result needs. loadSync later takes
 * the entry out of the cache and builds it with a TextureLoader backed by the same AssetManager,
 * so textures already loaded as dependencies can be looked up by name.
 */
package app.asset.loader;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.render.texture.adapter.AssetManagerProvider;
import gltf.converter.ConverterBase;
import scene.model.Model2;
import scene.material2.Material2;
import scene.texture.EmbeddedTexture;
import scene.texture.TextureDescriptor2;
import engine.loading.params.AssetParameters;
import engine.loading.params.ModelLoadConfig;
import d.a.e.a.asset.Disposable2;
import scene.texture.Texture2;
import scene.texture.TextureLoader;

import java.util.HashMap;
import java.util.Iterator;

public abstract class AbstractDataLoader<DataType, InnerData, DataInput, P extends AssetParameters<DataType>> extends AsynchronousAssetLoader {
    /**
     * Parsed results waiting for loadSync, keyed by asset file name: getDependencies puts each
     * entry and loadFromCache removes it. Every access locks the map because AssetManager may run
     * the two phases on different threads.
     */
    public final HashMap<String, InnerData> cache = new HashMap<>();
    public final ConverterBase<DataInput, InnerData, DataType, P> converter;
    public final P defaultParams;

    public AbstractDataLoader(FileHandleResolver resolver,
            ConverterBase<DataInput, InnerData, DataType, P> dataConverter,
            P defaultParams) {
        super(resolver);
        this.converter = dataConverter;
        this.defaultParams = defaultParams;
    }

    abstract public DataInput readInput(FileHandle fileHandle, P parameters);

    /**
     * Returns descriptors for everything the parsed result needs; the flag is true when the source
     * file is an internal file.
     */
    abstract public Array<AssetDescriptor> getDependenciesFor(InnerData inputData, boolean keepEmbeddedTexture);

    /**
     * Copies the embedded texture's min and mag filter and both wrap modes into a fresh
     * ModelLoadConfig and switches useSampler on.
     */
    public static AssetDescriptor<Texture2> createDescriptor(String sourceName, EmbeddedTexture textureDescription) {

        ModelLoadConfig params = new ModelLoadConfig();

        params.minFilter = textureDescription.minFilter;
        params.magFilter = textureDescription.magFilter;
        params.uWrap = textureDescription.uWrap;
        params.vWrap = textureDescription.vWrap;
        params.useSampler = true;
        return new AssetDescriptor(sourceName, Texture2.class,
                new DataLoaderParameters(params));
    }

    /**
     * Sets only the keepNative flag and leaves every other setting at the ModelLoadConfig
     * defaults.
     */
    public static AssetDescriptor<Texture2> createDescriptor(String source, boolean keepNativeResource) {
        ModelLoadConfig params = new ModelLoadConfig();
        params.keepNative = keepNativeResource;
        return new AssetDescriptor(source, Texture2.class,
                new DataLoaderParameters(params));
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters parameter) {
        // Narrows AssetManager's raw parameter to DataLoaderParameters; any other parameter type
        // fails here with ClassCastException, while null passes through.
        return getDependencies(fileName, file, (DataLoaderParameters<DataType, P>) parameter);
    }

    public final Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
            DataLoaderParameters<DataType, P> parameter) {
        P params =
                parameter != null ? parameter.params : null;

        // Without parameters, the shared defaultParams object is used and changed in place:
        // basePath is cleared here, then set to this file's folder below.
        if (params == null) {
            params = defaultParams;
            params.basePath = null;
        }

        // 确定基本路径
        if (params.basePath == null || params.basePath.isEmpty()) {
            // Relative paths are resolved from the file's own folder, e.g. models/house/house.gltf
            // gives models/house.
            params.basePath = file.parent().path();
        }


        // Parsing happens here, during dependency lookup, so the texture list can come from the
        // parsed data; loadSync only builds.
        DataInput input = readInput(file, params);
        InnerData out = converter.parse(fileName, input, params);
        synchronized (cache) {
            cache.put(fileName, out);
        }
        Array<AssetDescriptor> deps = new Array<>();
        // A null parse result is still cached and yields no dependencies; loadSync then returns
        // null.
        if (out != null) {
            deps = getDependenciesFor(out, file.type() == Files.FileType.Internal);
        }
        return deps;

    }

    /**
     * Nothing to do here: parsing already happened in getDependencies, and building is left to
     * loadSync.
     */
    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters parameter) {
    }

    @Override
    public Object loadSync(AssetManager manager, String fileName, FileHandle file,
            AssetLoaderParameters parameter) {
        return loadFromCache(manager, fileName);
    }

    /**
     * Returns null when nothing is cached for fileName, e.g. when getDependencies never ran for it
     * or parsing gave null. Because the entry is removed, a second call for the same name also
     * returns null; the built object must implement Disposable2.
     */
    public final Object loadFromCache(AssetManager manager, String fileName) {
        InnerData cachedOutput;
        synchronized (cache) {
            cachedOutput = cache.get(fileName);
            cache.remove(fileName);
        }
        Disposable2 model = null;
        if (cachedOutput != null) {
            TextureLoader textureLoader = new AssetManagerProvider(manager);
            model = (Disposable2) converter.converter.build(cachedOutput, textureLoader);
        }
        return model;
    }

    /**
     * Loader for converters whose parsed form is a Model2; its dependencies are the textures
     * referenced by the model's materials.
     */
    abstract public static class SceneDataLoader<DataType, DataInput, P extends AssetParameters<DataType>>
            extends AbstractDataLoader<DataType, Model2, DataInput, P> {

        public SceneDataLoader(
                FileHandleResolver resolver, ConverterBase<DataInput, Model2, DataType, P> dataConverter,
                P defaultParams
        ) {
            super(resolver, dataConverter, defaultParams);
        }

        @Override
        public Array<com.badlogic.gdx.assets.AssetDescriptor> getDependencies(String fileName,
                com.badlogic.gdx.files.FileHandle file,
                AssetLoaderParameters parameter) {
            return super.getDependencies(fileName, file, (DataLoaderParameters<DataType, P>) parameter);
        }

        @Override
        public void loadAsync(
                com.badlogic.gdx.assets.AssetManager manager,
                String fileName,
                com.badlogic.gdx.files.FileHandle file,
                AssetLoaderParameters parameter
        ) {
        }

        @Override
        public Object loadSync(
                com.badlogic.gdx.assets.AssetManager manager,
                String fileName, com.badlogic.gdx.files.FileHandle file,
                AssetLoaderParameters parameter
        ) {
            return super.loadFromCache(manager, fileName);
        }

        /**
         * Adds one descriptor per texture attribute of every material, so a path used by several
         * attributes is added once per use. Embedded textures bring their own sampler settings;
         * other textures get only keepNative.
         */
        @Override
        public Array<AssetDescriptor> getDependenciesFor(Model2 dataSource, boolean keepNative) {
            Array<AssetDescriptor> textures = new Array<>();
            Iterator iterator = dataSource.materials.newIterator();
            while (iterator.hasNext()) {
                Material2 mat = (Material2) iterator.next();
                for (Material2.Attribute2 attr : mat.attributes.values()) {
                    if (attr instanceof Material2.TextureAttribute2) {
                        TextureDescriptor2 texDescr = ((Material2.TextureAttribute2) attr).value;
                        if (texDescr instanceof EmbeddedTexture) {
                            EmbeddedTexture embTexDesc = (EmbeddedTexture) texDescr;
                            textures.add(createDescriptor(texDescr.path, embTexDesc));
                        } else {
                            textures.add(createDescriptor(texDescr.path, keepNative));
                        }
                    }
                }
            }
            return textures;
        }

    }
}
