/*
 * Factory that returns the TransformComponent given at construction. create() passes it through
 * DefaultProviderRegistry.resolveLineEllipseBuilder, which returns it unchanged, so every call
 * yields one shared instance.
 */
package app.model.provider;

import scene.component.type.TransformComponent;
import scene.component.ComponentRegistry.Factory;

public final class LineEllipseBuilderProvider implements Factory {
    private final TransformComponent lineEllipseBuilder;

    public LineEllipseBuilderProvider(final TransformComponent lineEllipseBuilder) {
        this.lineEllipseBuilder = lineEllipseBuilder;
    }

    @Override
    public Object create() {
        final TransformComponent result = lineEllipseBuilder;

        return DefaultProviderRegistry.resolveLineEllipseBuilder(result);
    }
}
