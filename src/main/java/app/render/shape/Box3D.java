/*
 * Builds a box mesh component from a size, an offset and a material, and registers its factory
 * under the "Box3D" option when the class is initialised. Box3DConfig carries the request.
 * Box3DFactory rejects a missing material, gets a BoxBuilderImpl from the registry's
 * ShaderComponent factory, builds the box and wraps the result in a Box3D, which disposes that
 * model along with itself.
 */
package app.render.shape;

import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry;
import com.badlogic.gdx.utils.GdxRuntimeException;
import app.math.vector.vec3.Vector32;
import app.model.builder.BoxBuilderImpl;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import com.badlogic.gdx.graphics.g3d.Material;
import scene.MaterialSource;
import scene.component.ComponentRegistry;
import scene.component.type.ShaderComponent;

public final class Box3D extends SceneComponent {
    /**
     * Set during class initialisation by registering Box3DFactory under the option name; every
     * Box3DConfig passes this value to its superclass constructor.
     */
    public static final long TYPE = SceneComponent.registerOption("Box3D", new Box3DFactory());

    public final MaterialSource model;

    private Box3D(final MaterialSource model, final ComponentManager engine) {
        super(model.getMaterial(), engine);
        this.model = model;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the model built by the factory, after the superclass has released its own
        // state.
        model.dispose();
    }

    public static class Box3DConfig extends EngineRegistry.ComponentConfig<Long> {
        public final Vector32 dimensions = new Vector32(0.0f);
        /**
         * Starts at zero and the constructor never sets it, so a caller who wants an offset must
         * edit this vector after construction.
         */
        public final Vector32 offset = new Vector32(0.0f);
        private Material material;

        public Box3DConfig(final float x, final float y, final float z, final Material material) {
            super(TYPE, ModelRenderer.componentId);
            this.dimensions.x = x;
            this.dimensions.y = y;
            this.dimensions.z = z;
            this.material = material;
        }
    }

    public static class Box3DFactory implements ModelRenderer.ComponentType {

        @Override
        public Component create(ComponentManager engine, EngineRegistry.ComponentConfig componentConfig) {
            final Box3DConfig box3DConfig = (Box3DConfig) componentConfig;
            // A null material is stopped here with a GdxRuntimeException instead of reaching the
            // builder.
            if (box3DConfig.material == null) {
                throw new GdxRuntimeException("Box3D material missing");
            }
            // Whatever the ShaderComponent factory creates is cast to BoxBuilderImpl, so any other
            // type fails here with a ClassCastException.
            BoxBuilderImpl builder = (BoxBuilderImpl) EngineRegistry.get(ComponentRegistry.class).factories.get(ShaderComponent.class).create();
            final MaterialSource model = builder.buildBox(box3DConfig.offset,
                    box3DConfig.dimensions.x, box3DConfig.dimensions.y, box3DConfig.dimensions.z, box3DConfig.material);
            return new Box3D(model, engine);
        }
    }
}
