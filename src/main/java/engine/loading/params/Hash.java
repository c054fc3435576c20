/*
 * Load parameters that are generic over the asset type. On top of the base path they add one flag,
 * readImageInfo.
 */
package engine.loading.params;

/**
 * Parameters of a G3DJ or binary material load.
 */
public class Hash<T> extends AssetParameters<T> {

    public boolean readImageInfo;

    public Hash(String basePath) {
        super(basePath);
    }
}
