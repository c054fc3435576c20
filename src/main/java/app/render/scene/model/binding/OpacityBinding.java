/*
 * Writes a Float into a BlendingAttr's opacity; BlendingAttr creates this binding only for
 * OPACITY_USAGE.
 */
package app.render.scene.model.binding;

import app.render.scene.model.attribute.BlendingAttr;
import scene.material.ValueSink;
import scene.material2.MaterialUsage;

/**
 * Sets the opacity of a blending attribute.
 */
public class OpacityBinding implements ValueSink {
    public final BlendingAttr attribute;
    public OpacityBinding(MaterialUsage usage, BlendingAttr attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        // A null value throws NullPointerException on unboxing.
        float opc = (Float)value;
        this.attribute.opacity = opc;
    }
}
