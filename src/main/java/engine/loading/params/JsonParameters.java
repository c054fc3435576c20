/*
 * Load parameters for a ComponentDisposable asset. They hold only the base path passed to the
 * superclass.
 */
package engine.loading.params;

import d.a.e.a.asset.component.ComponentDisposable;

/**
 * Parameters of a JSON environment (.env) load.
 */
public class JsonParameters extends AssetParameters<ComponentDisposable> {

    public JsonParameters(String basePath) {
        super(basePath);
    }
}
