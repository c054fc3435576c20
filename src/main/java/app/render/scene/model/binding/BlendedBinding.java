/*
 * Writes a Boolean into a BlendingAttr's blended flag; BlendingAttr.createBinding returns this
 * binding for every usage except opacity.
 */
package app.render.scene.model.binding;

import app.render.scene.model.attribute.BlendingAttr;
import scene.material.ValueSink;
import scene.material2.MaterialUsage;

/**
 * Toggles the blended flag of a blending attribute.
 */
public class BlendedBinding implements ValueSink {
    public final BlendingAttr attribute;
    public BlendedBinding(MaterialUsage usage, BlendingAttr attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        // A null value throws NullPointerException on unboxing, and a value that is not a Boolean
        // throws ClassCastException.
        boolean test = (Boolean)value;
        this.attribute.blended = test;
    }
}
