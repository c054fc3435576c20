/*
 * Writes an Integer value into an IntAttr's value field.
 */
package app.render.scene.model.binding;

import app.render.scene.model.attribute.IntAttr;
import scene.material.ValueSink;
import scene.material2.MaterialUsage;

public class IntBinding implements ValueSink {

    // input
    public final IntAttr attribute;

    public IntBinding(MaterialUsage usage, IntAttr attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        // A null value throws NullPointerException when unboxed into the int field.
        Integer fingerprint = (Integer)value;
        this.attribute.value = fingerprint;
    }
}
