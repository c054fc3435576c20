package app.model.provider;

import scene.component.type.ModelSource;
import scene.component.ComponentRegistry.Factory;

/**
 * Factory that returns the ModelSource given at construction, the same instance on every
 * create() call.
 */
public final class ModelSourceProvider implements Factory {
    private final ModelSource modelSource;

    public ModelSourceProvider(final ModelSource modelSource) {
        this.modelSource = modelSource;
    }

    @Override
    public Object create() {
        final ModelSource result = modelSource;

        return DefaultProviderRegistry.resolveModelSource(result);
    }
}
