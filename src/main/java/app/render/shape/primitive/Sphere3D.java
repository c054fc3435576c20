/*
 * Builds a sphere mesh component with a single diffuse colour. The factory gets a
 * TexturedQuadBuilderImpl from the registry's MaterialComponent factory and uses its modelBuilder
 * to begin a model, add one part named internal_sphere, fill that part with SphereShapeBuilder at
 * 10 by 10 divisions, and end the model. The model is wrapped in a ModelResource, which Sphere3D
 * owns and disposes, and every new Sphere3D starts disabled.
 */
package app.render.shape.primitive;

import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Color2;
import app.math.vector.vec4.Colors;
import app.model.builder.TexturedQuadBuilderImpl;
import app.render.material.MappedMaterial;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.SphereShapeBuilder;
import scene.MaterialSource;
import scene.component.ComponentRegistry;
import scene.component.type.MaterialComponent;
import app.model.loader.scene.ModelResource;

public final class Sphere3D extends Primitive3D {
    public static final long TYPE = SceneComponent.registerOption("Sphere3D", new Sphere3DFactory());

    public final MaterialSource model;

    private Sphere3D(final MaterialSource model, final ComponentManager physicsEngine) {
        super(model.getMaterial(), physicsEngine);
        this.model = model;
        // Every sphere is created disabled, so it stays off until something enables it.
        setEnabled(false);
    }

    @Override
    public void dispose() {
        super.dispose();
        model.dispose();
    }

    public static class Sphere3DConfig extends EngineRegistry.ComponentConfig<Long> {

        public final float radius;
        public final Color2 transform = new Color2();

        public Sphere3DConfig(final float radius, final Color2 transform) {
            super(TYPE, ModelRenderer.componentId);
            this.radius = radius;
            this.transform.copyFrom(transform);
        }
    }

    public static class Sphere3DFactory implements ModelRenderer.ComponentType {

        @Override
        public Component create(ComponentManager physicMesh, EngineRegistry.ComponentConfig componentConfig) {
            final Sphere3DConfig sphereMeshConfig = (Sphere3DConfig) componentConfig;
            // The starting value of 1 is overwritten below before it is used.
            final Vector32 radius = new Vector32(1.0f);
            // The horizontal span runs 0 to 360 degrees and the vertical span 0 to 180, passed as
            // the angle ranges to SphereShapeBuilder.
            final Vector22 horizontalSpan = new Vector22(0.0f, 360.0f);
            final Vector22 verticalSpan = new Vector22(0.0f, 180.0f);
            final Color2 tint = Colors.WHITE.copy();
            // SphereShapeBuilder takes a width, height and depth, so the radius is doubled into a
            // diameter: a radius of 3 gives 6 on each axis.
            radius.setAll(sphereMeshConfig.radius * 2);
            tint.copyFrom(sphereMeshConfig.transform);
            TexturedQuadBuilderImpl meshBuilder = (TexturedQuadBuilderImpl) EngineRegistry.get(ComponentRegistry.class).factories.get(MaterialComponent.class).create();
            // In libGDX's ModelBuilder, part may only be called between begin and end, which is
            // why the steps below run in this order.
            meshBuilder.modelBuilder.begin();
            // The primitive type and the vertex attribute mask are passed as raw numbers, and the
            // part's material carries the configured tint as its diffuse colour.
            final MeshPartBuilder builder = meshBuilder.modelBuilder.part("internal_sphere", 4, (long) 11, new MappedMaterial(ColorAttribute.createDiffuse(tint.alpha, tint.red, tint.green, tint.blue)));
            // Uses 10 divisions around and 10 from top to bottom, over the angle spans set above.
            SphereShapeBuilder.build(builder, radius.x, radius.y, radius.z, 10, 10, horizontalSpan.x, horizontalSpan.y, verticalSpan.x, verticalSpan.y);
            final Model model = meshBuilder.modelBuilder.end();
            // The model is wrapped under a fixed name with false as its third argument, the same
            // way ExtrudedProfile3D wraps its model.
            final ModelResource resource = new ModelResource(model, "internal_Sphere3D", false);
            return new Sphere3D(resource, physicMesh);
        }
    }
}
