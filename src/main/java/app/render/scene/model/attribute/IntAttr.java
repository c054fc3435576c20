/*
 * Extends libGDX's int attribute with one extra registered type, the atlas texture count, and lets
 * it bind to a usage through IntBinding.
 */
package app.render.scene.model.attribute;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;

import app.render.scene.model.binding.IntBinding;
import scene.material.ValueSink;
import scene.material2.MaterialUsage;

public class IntAttr extends IntAttribute implements BindingFactory {

    // memory ID
    public final static long NB_ATLAS_TEXTURE_TYPE = Attribute.register("nbTextureAtlas");

    public IntAttr(long type) {
        // IntAttribute(type) leaves value at 0.
        super(type);
    }

    public IntAttr(long type, int value) {
        super(type, value);
    }

    @Override
    public ValueSink createBinding(MaterialUsage kind) {
        return new IntBinding(kind, this);
    }

    @Override
    public Attribute copy() {
        return new IntAttr(this.type, this.value);
    }
}
