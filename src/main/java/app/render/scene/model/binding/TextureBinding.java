/*
 * Receives a ValueHolder and copies its texture into a TextureAttr's textureRef, using the
 * holder's dirty flag as the attribute's enabled flag.
 */
package app.render.scene.model.binding;

import app.render.scene.model.attribute.TextureAttr;
import scene.material.ValueSink;
import scene.material2.MaterialUsage;

public class TextureBinding implements ValueSink.ValueListener {

    // input
    public final TextureAttr attribute;

    public TextureBinding(MaterialUsage usage, TextureAttr attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(ValueSink.ValueHolder value) {
        ValueSink.ValueHolder holder = value;
        this.attribute.textureRef = holder.getTexture();
        // enabled follows dirty, so a holder that is not dirty leaves the texture attribute
        // disabled.
        this.attribute.enabled = holder.dirty;
    }
}
