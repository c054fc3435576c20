/*
 * Implements the Assets interface on top of a libGDX AssetManager, registering one loader per
 * asset type and file suffix so models, scenes, material libraries, point clouds, textures and
 * environment components all load through one manager. A request either queues an asynchronous
 * load that completes during update or finishLoading, or, when content is already in memory, runs
 * the registered loader's converter at once and inserts the result directly. The nested stores
 * choose internal or absolute file resolution, and the two nested loaders differ only in how they
 * read a file: as a little-endian byte buffer or as text.
 */
package app.model.loader;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;

import app.asset.loader.AbstractDataLoader;
import app.asset.loader.DataLoaderParameters;
import app.asset.loader.JsonSceneLoader;
import app.asset.loader.MaterialLibraryLoader;
import app.asset.loader.MaterialLoader;
import app.asset.loader.ModelAssetLoader;
import app.asset.loader.ModelJsonLoader;
import app.asset.scene.ModelBuilder2;
import app.asset.scene.SceneModelLoader;
import app.asset.stream.DependencyLoader;
import app.asset.stream.JsonBufferLoader;
import app.asset.stream.StreamAssetLoader;
import app.render.texture.adapter.AssetProvider;
import d.a.e.a.asset.Assets;
import d.a.e.a.asset.AssetsDelegate;
import d.a.e.a.asset.Disposable2;
import d.a.e.a.asset.component.ComponentDisposable;
import asset.AssetDescriptor2;
import engine.loading.params.AssetParameters;
import engine.loading.params.GltfParameters;
import engine.loading.params.Hash;
import engine.loading.params.JsonParameters;
import engine.loading.params.ObjParserConfig;
import gltf.converter.BinaryModelConverter;
import gltf.converter.BinarySceneConverter;
import gltf.converter.ConverterBase;
import gltf.converter.GltfSceneConverter;
import gltf.converter.JsonModelConverter;
import gltf.converter.JsonSceneConverter;
import gltf.converter.ObjModelConverter;
import gltf.converter.source.MaterialLibrary;
import scene.MaterialSource;
import scene.mesh.PointCloud;
import scene.shader.RenderResource;
import scene.texture.Texture2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GdxModelAssets implements Assets {

    /**
     * Shared by every method here, and public so wrapping stores such as InternalAssetStore can
     * dispose it directly.
     */
    public ExtendedAssetManager manager;

    @Override
    public <C extends Disposable2, DataType, P extends AssetParameters<C>> void loadDescriptor(AssetDescriptor2<C, DataType, P> descriptor) {
        // Delegates to loadWithInput, so a descriptor with non-null content is converted
        // immediately and one with null content is queued.
        loadWithInput(descriptor.fileName, descriptor.getAssetType(), descriptor.content, descriptor.parameters);
    }

    /**
     * Creates a new asset manager with all the specified asset loaders.
     *
     * @param resolver the {@link FileHandleResolver} to be set as the AssetManager's fileHandleResolver.
     */
    public GdxModelAssets(FileHandleResolver resolver) {
        // The same resolver is handed to each loader below, so loaders look up files the same way
        // the manager does.
        manager = new ExtendedAssetManager(resolver);
        // The same suffix may be registered for several types; the manager keys on the type first,
        // so ".g3dj" here and for MaterialLibrary, RenderResource and PointCloud do not collide.
        manager.setLoader(MaterialSource.class, ".g3dj", new StringLoader<>(resolver, new JsonModelConverter(new JsonReader(), new ModelBuilder2()), new Hash<>("")));
        manager.setLoader(MaterialSource.class, ".gltf", new JsonBufferLoader(new JsonReader(), resolver));
        // Binary glTF goes through ByteBufferLoader and text formats through StringLoader; the
        // converter passed in decides what object the file becomes.
        manager.setLoader(MaterialSource.class, ".glb", new ByteBufferLoader<>(resolver, new BinaryModelConverter(new ModelBuilder2()), new GltfParameters<>("")));
        manager.setLoader(MaterialSource.class, ".obj", new StringLoader<>(resolver, new ObjModelConverter(new ModelBuilder2()), new ObjParserConfig()));
        manager.setLoader(MaterialSource.class, ".3dx", new DependencyLoader(new JsonReader(), resolver));
        manager.setLoader(MaterialSource.class, ".bm3", new DependencyLoader(new JsonReader(), resolver));
        manager.setLoader(MaterialSource.class, ".i3db", new StreamAssetLoader(resolver));
        manager.setLoader(MaterialLibrary.class, ".g3dj", new MaterialLibraryLoader(new JsonReader(), resolver));
        manager.setLoader(RenderResource.class, ".g3dj", new StringLoader<>(resolver, new JsonSceneConverter(new JsonReader(), new SceneModelLoader()), new Hash<>("")));
        manager.setLoader(RenderResource.class, ".gltf", new StringLoader<>(resolver, new GltfSceneConverter(new JsonReader(), new SceneModelLoader()), new GltfParameters<>("")));
        manager.setLoader(RenderResource.class, ".glb", new ByteBufferLoader<>(resolver, new BinarySceneConverter(new SceneModelLoader()), new GltfParameters<>("")));
        manager.setLoader(PointCloud.class, ".g3dj", new ModelJsonLoader(new JsonReader(), resolver));
        manager.setLoader(PointCloud.class, ".param", new ModelJsonLoader(new JsonReader(), resolver));
        // Texture types are registered without a suffix, so these loaders serve any file name
        // requested for those types.
        manager.setLoader(Texture2.class, new ModelAssetLoader(resolver));
        manager.setLoader(Texture2.MutableTexture.class, new MaterialLoader(resolver));
        manager.setLoader(ComponentDisposable.class, ".env", new JsonSceneLoader(resolver, new JsonParameters("")));
    }


    public static class ByteBufferLoader<DataType, P extends AssetParameters<DataType>> extends AbstractDataLoader.SceneDataLoader {

        public ByteBufferLoader(FileHandleResolver resolver, ConverterBase converter, AssetParameters params) {
            super(resolver, converter, params);
        }

        @Override
        public Object readInput(FileHandle handle, AssetParameters params) {
            // glTF binary data is little-endian, so the byte order is set before converters read
            // multi-byte values; the whole file is read into memory at once.
            return ByteBuffer.wrap(handle.readBytes()).order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    public static class StringLoader<DataType, P extends AssetParameters<DataType>> extends AbstractDataLoader.SceneDataLoader {

        public StringLoader(FileHandleResolver resolver, ConverterBase converter, AssetParameters params) {
            super(resolver, converter, params);
        }

        @Override
        public Object readInput(FileHandle handle, AssetParameters parameters) {
            // The entire file is read as one string and handed to text-based converters.
            return handle.readString();
        }
    }

    public static class ExtendedAssetManager extends AssetManager {

        public ExtendedAssetManager(FileHandleResolver resolver) {
            super(resolver);
        }

        /**
         * libGDX declares addAsset protected; this override widens it to public so loadWithInput
         * can register already converted data.
         */
        @Override
        public <T> void addAsset(String fileName, Class<T> type, T asset) {
            super.addAsset(fileName, type, asset);
        }
    }

    public static class InternalAssetStore extends AssetsDelegate<GdxModelAssets> implements d.a.e.a.asset.Resolver {

        public InternalAssetStore() {
            // Files are resolved as internal application assets.
            super(new GdxModelAssets(new InternalFileHandleResolver()));
        }

        @Override
        public String resolve(String name) {
            // Returns the name prefixed with Assets.Strings2.EMPTY.
            return new StringBuilder().append(Assets.Strings2.EMPTY).append(name).toString();
        }

        @Override
        public void dispose() {
            // Disposes the wrapped instance's manager, which releases every asset that manager
            // holds.
            delegate.manager.dispose();
        }
    }

    public static class AbsoluteAssetStore extends GdxModelAssets implements d.a.e.a.asset.Loader {

        public AbsoluteAssetStore() {
            // Files are resolved as absolute file system paths.
            super(new AbsoluteFileHandleResolver());
        }
    }


    @Override
    public <C extends Disposable2> C get(String filename) {
        // Requires the file to be loaded already; libGDX throws a GdxRuntimeException for a name
        // it does not hold.
        return manager.get(filename);
    }

    @Override
    public boolean isLoaded(String filename, Class<? extends Disposable2> type) {
        // True only when the file is loaded under exactly this type, not when it is merely queued.
        return manager.contains(filename, type);
    }

    @Override
    public void dispose() {
        manager.dispose();
    }

    @Override
    public <C extends Disposable2> C getTyped(String filename, Class<C> type) {
        return manager.get(filename, type);
    }

    @Override
    public void update() {
        // Advances queued loads by one step; an asynchronous load completes only after enough
        // calls to this method or to finishLoading.
        manager.update();
    }

    @Override
    public <C extends Disposable2> void load(String fileName, Class<C> type) {
        manager.load(fileName, type);
    }

    @Override
    public <C extends Disposable2, P extends AssetParameters<C>> void loadWithParams(String fileName, Class<C> type, P parameters) {
        // The caller's parameters reach the registered loader wrapped in DataLoaderParameters.
        manager.load(fileName, type, new DataLoaderParameters(parameters));
    }

    @Override
    public <DataType extends Disposable2, DataInput, P extends AssetParameters<DataType>> void loadWithInput(String filename, Class<DataType> type, DataInput input, P parameters) {
        // With in-memory input, the file is never read. The loader registered for this type and
        // name supplies its converter, which turns the input into the asset synchronously, and the
        // result is added to the manager as already loaded. If the loader is not an
        // AbstractDataLoader, nothing is added.
        if (input != null) {
            AssetLoader loader = manager.getLoader(type, filename);
            if (loader instanceof AbstractDataLoader) {
                AbstractDataLoader dataLoader = (AbstractDataLoader) loader;
                // The converter receives an AssetProvider built over this instance along with the
                // file name, input and parameters.
                DataType data = (DataType) dataLoader.converter.convert(filename, input, new AssetProvider(this), parameters);
                manager.addAsset(filename, type, data);
            }
        } else {
            // Without input, the load is queued and finishes only during update or finishLoading.
            manager.load(filename, type, new DataLoaderParameters(parameters));
        }
    }

    @Override
    public void unload(String fileName) {
        try {
            if (fileName != null) {
                // Only assets with a positive reference count are unloaded, and a null name is
                // ignored. Any GdxRuntimeException from the manager, such as for a name it does
                // not hold, is caught, so this method never throws it.
                if (manager.getReferenceCount(fileName) > 0) {
                    manager.unload(fileName);
                }
            }
        } catch (GdxRuntimeException runtimeException) {
        }
    }

    @Override
    public void finishLoading() {
        // Blocks until every queued load has finished.
        manager.finishLoading();
    }
}
