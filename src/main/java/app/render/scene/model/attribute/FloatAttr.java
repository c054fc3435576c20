/*
 * Extends libGDX's float attribute with extra registered attribute types and lets it bind to a
 * MaterialUsage through FloatBinding, which writes the value.
 */
package app.render.scene.model.attribute;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;

import app.render.scene.model.binding.FloatBinding;
import scene.material.ValueSink;
import scene.material2.MaterialUsage;

public class FloatAttr extends FloatAttribute implements BindingFactory {

    // memory ID
    public final static long DIFFUSE_COEF_TYPE = Attribute.register("diffuseCoeff");
    /**
     * Each register call runs once during class initialization and returns the type for its alias;
     * AttributeTypes maps the coefficient, roughness, metallic and rotation usages to these types.
     */
    public final static long SPECULAR_COEF_TYPE = Attribute.register("specularCoeff");
    public final static long ROUGHNESS_TYPE = Attribute.register("roughness");
    public final static long METALLIC_TYPE = Attribute.register("metallic");
    public final static long TEXTURE_ROTATION_TYPE = Attribute.register("textureRotation");

    public FloatAttr(long type) {
        // The value starts at 0 until a binding or a caller sets it.
        super(type, 0f);
    }

    public FloatAttr(long type, float value) {
        super(type, value);
    }

    @Override
    public ValueSink createBinding(MaterialUsage kind) {
        return new FloatBinding(kind, this);
    }

    @Override
    public Attribute copy() {
        // A copy keeps the FloatAttr subclass so it can still create bindings.
        return new FloatAttr(this.type, this.value);
    }
}
