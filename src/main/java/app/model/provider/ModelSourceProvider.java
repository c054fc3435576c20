package app.model.provider;

import scene.component.type.VertexAttributes2;
import scene.component.ComponentRegistry.Factory;

/**
 * Factory that returns the VertexAttributes2 given at construction, the same instance on every
 * create() call.
 */
public final class ModelSourceProvider implements Factory {
    private final VertexAttributes2 modelSource;

    public ModelSourceProvider(final VertexAttributes2 modelSource) {
        this.modelSource = modelSource;
    }

    @Override
    public Object create() {
        final VertexAttributes2 result = modelSource;

        return DefaultProviderRegistry.resolveModelSource(result);
    }
}
