/*
 * Wraps an engine parameter object so it can travel through AssetManager descriptors as libGDX
 * loader parameters.
 */
package app.asset.loader;

import com.badlogic.gdx.assets.AssetLoaderParameters;

import engine.loading.params.AssetParameters;

public class DataLoaderParameters<DataType, P extends AssetParameters<DataType>> extends AssetLoaderParameters<DataType> {
    public final P params;

    public DataLoaderParameters(P params) {
        this.params = params;
    }
}
