/*
 * Singleton supplier whose create returns a new default BlendingAttr on every call, so callers
 * never share one blending state.
 */
package app.render.scene.model.attribute;

/**
 * Simple transparency supplier.
 */
public final class BlendingSupplier implements AttributeTypes.AttributeSupplier {

    public final static BlendingSupplier INSTANCE = new BlendingSupplier();

    private BlendingSupplier() {
    }

    @Override
    public final BindingFactory create() {
        return new BlendingAttr();
    }
}
