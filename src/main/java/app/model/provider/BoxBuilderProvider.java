/*
 * Factory that returns the ShaderComponent given at construction. create() passes it through
 * DefaultProviderRegistry.resolveBoxBuilder, which hands it back unchanged, so every call yields
 * that same instance.
 */
package app.model.provider;

import scene.component.type.ShaderComponent;
import scene.component.ComponentRegistry.Factory;

public final class BoxBuilderProvider implements Factory {
    private final ShaderComponent boxBuilder;

    public BoxBuilderProvider(final ShaderComponent boxBuilder) {
        this.boxBuilder = boxBuilder;
    }

    @Override
    public Object create() {
        final ShaderComponent result = boxBuilder;

        return DefaultProviderRegistry.resolveBoxBuilder(result);
    }
}
