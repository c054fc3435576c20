/*
 * Turns an outline of points into an extruded mesh component. ExtrudedProfile3DConfig holds the
 * extrusion builder, the outline, the depth, the face axis, the material and a closed flag.
 * ExtrudedProfile3DFactory passes these to buildExtrusionModel, wraps the returned model in a
 * ModelResource and gives it to ExtrudedProfile3D, which disposes that resource when it is
 * disposed.
 */
package app.render.shape;

import d.a.e.a.array.InnerArray;
import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry;
import app.math.vector.vec3.Vector32;
import app.model.extrude.ExtrusionModelBuilder;
import app.model.loader.scene.ModelResource;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import com.badlogic.gdx.graphics.g3d.Material;
import scene.MaterialSource;

public class ExtrudedProfile3D extends SceneComponent {
    /**
     * Set during class initialisation by registering ExtrudedProfile3DFactory under the option
     * name.
     */
    public static final long TYPE = SceneComponent.registerOption("ExtrudedProfile3D", new ExtrudedProfile3DFactory());


    public final MaterialSource model;

    private ExtrudedProfile3D(final MaterialSource model, final ComponentManager engine) {
        super(model.getMaterial(), engine);
        this.model = model;
    }

    @Override
    public void dispose() {
        super.dispose();
        model.dispose();
    }

    public static class ExtrudedProfile3DConfig extends EngineRegistry.ComponentConfig<Long> {
        /**
         * The config supplies the builder that does the extrusion, so the factory does not look
         * one up in the registry the way the other shapes do.
         */
        public final ExtrusionModelBuilder profile;
        public final InnerArray<Vector32> outline;
        public final float depth;
        /**
         * Passed as the last argument of buildExtrusionModel.
         */
        public final boolean closed;
        public final ExtrusionModelBuilder.ShadowFace axis;
        public final Material material;

        public ExtrudedProfile3DConfig(final ExtrusionModelBuilder profile, final InnerArray<Vector32> outline, final float depth, final ExtrusionModelBuilder.ShadowFace axis, final Material material, final boolean closed) {
            super(TYPE, ModelRenderer.componentId);
            this.profile = profile;
            this.outline = outline;
            this.depth = depth;
            this.axis = axis;
            this.material = material;
            this.closed = closed;
        }
    }

    public static class ExtrudedProfile3DFactory implements ModelRenderer.ComponentType {

        @Override
        public Component create(ComponentManager engine, EngineRegistry.ComponentConfig config) {

            final ExtrudedProfile3DConfig componentConfig = (ExtrudedProfile3DConfig) config;
            // The fifth argument to buildExtrusionModel is always true here. The model gets a
            // fixed name and false as its third argument, the same way Sphere3D wraps its model.
            final ModelResource model = new ModelResource(componentConfig.profile.buildExtrusionModel(componentConfig.outline, componentConfig.depth, componentConfig.material, componentConfig.axis, true, componentConfig.closed), "internal_profileExtruded", false);
            return new ExtrudedProfile3D(model, engine);
        }
    }
}
