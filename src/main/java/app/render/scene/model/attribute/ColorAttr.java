/*
 * Extends libGDX's color attribute so it can bind itself to a MaterialUsage, producing a
 * ColorBinding that writes into this attribute's color.
 */
package app.render.scene.model.attribute;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;

import app.render.scene.model.binding.ColorBinding;
import scene.material.ValueSink;
import scene.material2.MaterialUsage;

public class ColorAttr extends ColorAttribute implements BindingFactory {

    public ColorAttr(long type) {
        super(type);
    }

    public ColorAttr(long type, float r, float g, float b, float a) {
        super(type, r, g, b, a);
    }

    public ColorAttr(long type, Color other) {
        super(type, other);
    }

    @Override
    public ValueSink createBinding(MaterialUsage kind) {
        return new ColorBinding(kind, this);
    }

    @Override
    public Attribute copy() {
        // Builds a new ColorAttr from this type and color, so the copy keeps the subclass and can
        // still create bindings.
        return new ColorAttr(this.type, this.color);
    }
}
