/*
 * Pushes a Color2 into a ColorAttr's libGDX color while keeping a Color2 copy of the last value
 * set.
 */
package app.render.scene.model.binding;

import app.math.vector.vec4.Color2;
import app.render.scene.model.attribute.ColorAttr;
import scene.material.ValueSink;
import scene.material2.MaterialUsage;

public class ColorBinding implements ValueSink {

    // input
    public final ColorAttr attribute;
    public final Color2 colorValue;

    public ColorBinding(MaterialUsage usage, ColorAttr attribute) {
        this.attribute = attribute;
        // colorValue starts from the attribute's color at construction, so before any setValue it
        // matches the attribute.
        this.colorValue = new Color2(attribute.color.r, attribute.color.g, attribute.color.b, attribute.color.a);
    }

    @Override
    public void setValue(Object value) {
        Color2 color = (Color2)value;
        // The cached Color2 and the attribute color get the same four channels; a value that is
        // not a Color2 throws ClassCastException.
        this.colorValue.copyFrom(color);
        this.attribute.color.set(color.red, color.green, color.blue, color.alpha);
    }
}
