/*
 * Contract of the engine's asset store, with two default methods built on the abstract ones: get
 * with a type calls getTyped, and reload calls finishLoading. Resolver adds a name-to-file
 * mapping, while Loader adds nothing.
 */
package d.a.e.a.asset;

import asset.AssetDescriptor2;
import engine.loading.params.AssetParameters;

/**
 * The engine's asset store: queues files by type, loads them, hands them out and unloads them.
 */
public interface Assets extends Disposable2 {

    <C extends Disposable2, DataType, P extends AssetParameters<C>> void loadDescriptor(AssetDescriptor2<C, DataType, P> descriptor);

    <C extends Disposable2> C get(String filename);

    /**
     * Asks about a file under a given type, so the same file name can be checked for different
     * types.
     */
    boolean isLoaded(String filename, Class<? extends Disposable2> type);

    <C extends Disposable2> C getTyped(String filename, Class<C> type);

    void update();

    <C extends Disposable2> void load(String fileName, Class<C> type);

    <C extends Disposable2, P extends AssetParameters<C>> void loadWithParams(String fileName, Class<C> type, P parameters);

    <DataType extends Disposable2, DataInput, P extends AssetParameters<DataType>> void loadWithInput(String filename, Class<DataType> type, DataInput input, P parameters);

    void unload(String fileName);

    void finishLoading();

    /**
     * Implementations only need getTyped; this overload adds nothing of its own.
     */
    default <C extends Disposable2> C get(String filename, Class<C> type) {
        return getTyped(filename, type);
    }

    /**
     * Brings the store back after a pause: every asset still queued is loaded before rendering resumes.
     */
    default void reload() {
        // A store with nothing beyond its queue to restore can keep this default; AssetsDelegate
        // forwards to the wrapped store's reload instead.
        finishLoading();
    }

    /**
     * Store that maps an asset name to the file name it is loaded from.
     */
    interface Resolver extends Assets {
        /**
         * Turns an asset name into the file name to load.
         */
        String resolve(String name);
    }

    /**
     * Store that loads file names as given.
     */
    interface Loader extends Assets {
    }

    class Strings2 {
        public static final String EMPTY = "";
    }
}
