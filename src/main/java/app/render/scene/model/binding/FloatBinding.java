/*
 * Writes a Float value into a FloatAttr's value field.
 */
package app.render.scene.model.binding;

import app.render.scene.model.attribute.FloatAttr;
import scene.material.ValueSink;
import scene.material2.MaterialUsage;

public class FloatBinding implements ValueSink {

    // input
    public final FloatAttr attribute;

    public FloatBinding(MaterialUsage usage, FloatAttr attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        // A null value throws NullPointerException when unboxed into the float field.
        Float fingerprint = (Float)value;
        this.attribute.value = fingerprint;
    }
}
