/*
 * Factory that returns the TextureComponent given at construction. create() passes it through
 * DefaultProviderRegistry.resolveQuadBuilder, which returns it unchanged, so every call yields one
 * shared instance.
 */
package app.model.provider;

import scene.component.type.TextureComponent;
import scene.component.ComponentRegistry.Factory;

public final class QuadBuilderProvider implements Factory {
    private final TextureComponent quadBuilder;

    public QuadBuilderProvider(final TextureComponent quadBuilder) {
        this.quadBuilder = quadBuilder;
    }

    @Override
    public Object create() {
        final TextureComponent result = quadBuilder;

        return DefaultProviderRegistry.resolveQuadBuilder(result);
    }
}
