/*
 * Adds a raw byte array, null until set, to the asset parameters.
 */
package app.model.data;

import engine.loading.params.AssetParameters;

/**
 * Load parameters of a glTF asset: its base path and the bytes of its binary buffer.
 */
public class DataContent<T> extends AssetParameters<T> {

    public byte[] bytes;
}
