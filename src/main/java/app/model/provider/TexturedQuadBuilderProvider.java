/*
 * Factory that returns the MaterialComponent given at construction. create() passes it through
 * DefaultProviderRegistry.resolveTexturedQuadBuilder, which returns it unchanged, so every call
 * yields that one shared instance.
 */
package app.model.provider;

import scene.component.type.MaterialComponent;
import scene.component.ComponentRegistry.Factory;

public final class TexturedQuadBuilderProvider implements Factory {
    private final MaterialComponent texturedQuadBuilder;

    public TexturedQuadBuilderProvider(final MaterialComponent texturedQuadBuilder) {
        this.texturedQuadBuilder = texturedQuadBuilder;
    }

    @Override
    public Object create() {
        final MaterialComponent result = texturedQuadBuilder;

        return DefaultProviderRegistry.resolveTexturedQuadBuilder(result);
    }
}
