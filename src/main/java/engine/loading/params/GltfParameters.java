/*
 * Adds no fields; it only gives glTF loads their own parameter type.
 */
package engine.loading.params;

/**
 * Parameters of a glTF / GLB load.
 */
public class GltfParameters<T> extends AssetParameters<T> {

    public GltfParameters(String basePath) {
        super(basePath);
    }
}
