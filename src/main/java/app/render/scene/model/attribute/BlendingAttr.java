/*
 * Extends libGDX's blending attribute so it can produce value bindings: opacity usage gets a
 * binding on opacity, and every other usage gets one on the blended flag.
 */
package app.render.scene.model.attribute;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;

import app.render.scene.model.binding.BlendedBinding;
import app.render.scene.model.binding.OpacityBinding;
import scene.material.ValueSink;
import scene.material2.MaterialUsage;

public class BlendingAttr extends BlendingAttribute implements BindingFactory {

    public BlendingAttr() {
        // Passing null selects the copy constructor's defaults: blended, GL_SRC_ALPHA,
        // GL_ONE_MINUS_SRC_ALPHA and opacity 1.
        this(null);
    }
    
    public BlendingAttr(boolean blended, int sourceFunction, int destFunction, float opacity) {
        super(blended, sourceFunction, destFunction, opacity);
    }

    public BlendingAttr(BlendingAttr attr) {
        // Each argument falls back to its default when attr is null; otherwise every value comes
        // from attr.
        super(attr == null || attr.blended, attr == null ? GL20.GL_SRC_ALPHA : attr.sourceFunction,
            attr == null ? GL20.GL_ONE_MINUS_SRC_ALPHA : attr.destFunction, attr == null ? 1.0f : attr.opacity);
    }

    @Override
    public ValueSink createBinding(MaterialUsage kind) {
        if (kind == MaterialUsage.OPACITY_USAGE) {
            return new OpacityBinding(MaterialUsage.OPACITY_USAGE, this);
        }
        // Any usage other than OPACITY_USAGE, including BLENDING_USAGE, gets a binding on the
        // blended flag.
        return new BlendedBinding(kind, this);
    }

    @Override
    public BlendingAttribute copy() {
        return new BlendingAttr(this);
    }
}
