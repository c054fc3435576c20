/*
 * Base type for per-load options; T ties the parameters to the asset type they load.
 */
package engine.loading.params;

/**
 * Parameters of one asset load: the folder that relative paths inside the file are resolved against.
 */
public class AssetParameters<T> {

    /**
     * Null when built with the no-argument constructor.
     */
    public String basePath;

    public AssetParameters(String basePath) {
        this.basePath = basePath;
    }

    public AssetParameters() {
        this(null);
    }
}
