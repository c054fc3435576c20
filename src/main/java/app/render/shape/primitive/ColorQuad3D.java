/*
 * Builds a flat, single-colour quad whose four corners start in the local XZ plane, centred on the
 * origin, and are then moved by a matrix. The factory fills a Settings object with a scale, a tint
 * and the corners, and picks the corner order from the matrix determinant. A QuadBuilderImpl from
 * the registry's TextureComponent factory turns the settings into the model, which ColorQuad3D
 * owns and disposes.
 */
package app.render.shape.primitive;

import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Color2;
import app.model.builder.QuadBuilderImpl;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import math.matrix.Matrix42;
import model.config.Settings;
import scene.MaterialSource;
import scene.component.ComponentRegistry;
import scene.component.type.TextureComponent;

public final class ColorQuad3D extends SceneComponent {
    public static final long TYPE = SceneComponent.registerOption("ColorQuad3D", new ColorQuad3DFactory());

    public final MaterialSource model;

    private ColorQuad3D(final MaterialSource model, final ComponentManager physicsEngine) {
        super(model.getMaterial(), physicsEngine);

        this.model = model;
    }

    @Override
    public void dispose() {
        super.dispose();
        model.dispose();
    }

    public static final class ColorQuad3DConfig extends EngineRegistry.ComponentConfig<Long> {

        public final float width;
        public final float depth;
        /**
         * Holds the tint; the constructor fills it with copyFrom, and the factory copies it into
         * settings.tint.
         */
        public final Color2 transform = new Color2();
        /**
         * Every corner is transformed by this matrix, and entries 4 to 6 of its values array also
         * become settings.scale.
         */
        public final Matrix42 rectangle;

        public ColorQuad3DConfig(final float width, final float depth, final Matrix42 rectangle, final Color2 transform) {
            super(TYPE, ModelRenderer.componentId);
            this.width = width;
            this.depth = depth;
            this.transform.copyFrom(transform);
            this.rectangle = rectangle;
        }
    }

    public static final class ColorQuad3DFactory implements ModelRenderer.ComponentType {

        @Override
        public Component create(ComponentManager physicMesh, EngineRegistry.ComponentConfig componentConfig) {
            final ColorQuad3DConfig  colorQuad3DConfig = (ColorQuad3DConfig) componentConfig;
            final Settings settings = new Settings();
            settings.scale.setValues(colorQuad3DConfig.rectangle.values[4], colorQuad3DConfig.rectangle.values[5], colorQuad3DConfig.rectangle.values[6]);
            settings.tint.copyFrom(colorQuad3DConfig.transform);
            // A mirroring transform (negative determinant) needs the reverse corner order to keep the winding
            if (colorQuad3DConfig.rectangle.determinant() > 0) {
                settings.scales[0] = new Vector32(-colorQuad3DConfig.width * 0.5f, 0.0f, -colorQuad3DConfig.depth * 0.5f);
                settings.scales[1] = new Vector32(-colorQuad3DConfig.width * 0.5f, 0.0f, colorQuad3DConfig.depth * 0.5f);
                settings.scales[2] = new Vector32(colorQuad3DConfig.width * 0.5f, 0.0f, colorQuad3DConfig.depth * 0.5f);
                settings.scales[3] = new Vector32(colorQuad3DConfig.width * 0.5f, 0.0f, -colorQuad3DConfig.depth * 0.5f);
            } else {
                settings.scales[3] = new Vector32(-colorQuad3DConfig.width * 0.5f, 0.0f, -colorQuad3DConfig.depth * 0.5f);
                settings.scales[2] = new Vector32(-colorQuad3DConfig.width * 0.5f, 0.0f, colorQuad3DConfig.depth * 0.5f);
                settings.scales[1] = new Vector32(colorQuad3DConfig.width * 0.5f, 0.0f, colorQuad3DConfig.depth * 0.5f);
                settings.scales[0] = new Vector32(colorQuad3DConfig.width * 0.5f, 0.0f, -colorQuad3DConfig.depth * 0.5f);
            }
            // Corners are laid out in local space first, then each corner vector is transformed by
            // the matrix, so the quad's final placement comes from rectangle alone.
            for (Vector32 v : settings.scales) {
                v.transform(colorQuad3DConfig.rectangle);
            }
            // Whatever the TextureComponent factory creates is cast to QuadBuilderImpl, so any
            // other type fails here with a ClassCastException.
            final QuadBuilderImpl quadBuilder = (QuadBuilderImpl) EngineRegistry.get(ComponentRegistry.class).factories.get(TextureComponent.class).create();
            final MaterialSource model = quadBuilder.buildQuad("internal_ColorQuad3D", settings);
            return new ColorQuad3D(model, physicMesh);
        }
    }
}
