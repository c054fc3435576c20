/*
 * Factory that returns the ModelComponent given at construction. create() passes it through
 * DefaultProviderRegistry.resolvePlainModelSource, which returns it unchanged, so every call
 * yields one shared instance.
 */
package app.model.provider;

import scene.component.type.ModelComponent;
import scene.component.ComponentRegistry.Factory;

public final class PlainModelSourceProvider implements Factory {
    private final ModelComponent plainModelSource;

    public PlainModelSourceProvider(final ModelComponent modelSource) {
        this.plainModelSource = modelSource;
    }

    @Override
    public Object create() {
        final ModelComponent result = plainModelSource;

        return DefaultProviderRegistry.resolvePlainModelSource(result);
    }
}
