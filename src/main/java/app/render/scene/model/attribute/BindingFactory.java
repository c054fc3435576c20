package app.render.scene.model.attribute;

import scene.material.ValueSink;
import scene.material2.MaterialUsage;

/**
 * Anything that can convert a {@link MaterialUsage} into a {@link ValueSink}.
 */
public interface BindingFactory {
    /**
     * Returns the sink that writes values for the given usage into this attribute.
     */
    ValueSink createBinding(MaterialUsage kind);
}
