/*
 * Builds a textured quad component that lies in the XZ plane when the given direction equals
 * Vector32.UNIT_Y, and in the XY plane otherwise, with its texture tiled across the surface.
 * Quad3DConfig has two constructors. The short one gives a plain quad drawn at 0.4 alpha through
 * the origin. The long one marks the config extended, carries a thickness and a flip flag, and
 * places the quad at the offset's y or z. For extended quads the factory also builds a
 * HaloMaterial, which Quad3D returns from getShaderConfig in place of the inherited options. The
 * quad model comes from a QuadBuilderImpl taken from the registry and is disposed with the
 * component.
 */
package app.render.shape.primitive;

import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec3.Vector32;
import app.model.builder.QuadBuilderImpl;
import app.render.pass.shader.SceneShader;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import app.render.shader.HaloShader.HaloMaterial;
import model.config.Settings.ExtendedSettings;
import scene.MaterialSource;
import scene.component.ComponentRegistry;
import scene.component.type.TextureComponent;
import scene.texture.Texture2;
import scene.texture.TextureRegion2;

public final class Quad3D extends SceneComponent {
    public static final long TYPE = SceneComponent.registerOption("Quad3D", new Quad3DFactory());

    public final MaterialSource model;
    /**
     * Null for plain quads. When set, it replaces the superclass's shader options.
     */
    public final HaloMaterial overrideTransform;

    private Quad3D(final MaterialSource model, final HaloMaterial overrideTransform, final ComponentManager physicsEngine) {
        super(model.getMaterial(), physicsEngine);
        this.model = model;
        this.overrideTransform = overrideTransform;
    }

    @Override
    public SceneShader.SceneOptions getShaderConfig() {
        final SceneShader.SceneOptions config = super.getShaderConfig();
        // A non-null halo always wins over the inherited options; HaloMaterial is returned as
        // SceneOptions here, so it must be a subtype of it.
        return overrideTransform != null ? overrideTransform : config;
    }

    @Override
    public void dispose() {
        super.dispose();
        model.dispose();
    }

    public static class Quad3DConfig extends EngineRegistry.ComponentConfig<Long> {
        public final float width;
        public final float height;


        /**
         * The factory copies this into settings.scale. The corner layout depends only on whether
         * it equals Vector32.UNIT_Y, so any other value, including a tilted one, gives the XY
         * plane.
         */
        public final Vector32 rotation = new Vector32(0.0f);
        public final Vector32 offset = new Vector32(0.0f);
        private final Texture2 texture;
        public final boolean extended;
        /**
         * Left at 0 and false by the short constructor, and read by the factory only for extended
         * quads.
         */
        public float thickness;
        public boolean flipped;

        public Quad3DConfig(final float width,
                     final float height,
                     final Vector32 rotation,
                     final Texture2 texture,
                     final Vector32 offset) {

            super(TYPE, ModelRenderer.componentId);
            this.width = width;
            this.height = height;
            this.texture = texture;
            this.rotation.copyFrom(rotation);
            this.offset.copyFrom(offset);
            // Marks a plain quad, which the factory draws at 0.4 alpha with no halo and with the
            // offset ignored.
            this.extended = false;
        }

        public Quad3DConfig(final float width,
                     final float height,
                     final Vector32 rotation,
                     final Texture2 texture,
                     final Vector32 offset,
                     final float thickness,
                     final boolean flipped) {
            super(TYPE, ModelRenderer.componentId);
            this.width = width;
            this.height = height;
            this.texture = texture;
            this.rotation.copyFrom(rotation);
            this.offset.copyFrom(offset);
            this.thickness = thickness;
            this.flipped = flipped;
            // Marks an extended quad, which gets a HaloMaterial and full alpha, and takes its
            // plane position from the offset.
            this.extended = true;
        }
    }

    public static class Quad3DFactory implements ModelRenderer.ComponentType {

        @Override
        public Component create(ComponentManager physicMesh, EngineRegistry.ComponentConfig componentConfig) {
            final Quad3DConfig quad3DConfig = (Quad3DConfig) componentConfig;
            final ExtendedSettings settings = new ExtendedSettings();
            // The anchor is always the origin, so each corner is just its offsets added to zero.
            final Vector32 anchor = new Vector32(0.0f);
            settings.scale.copyFrom(quad3DConfig.rotation);
            if (quad3DConfig.extended) {
                if (settings.scale.equals(Vector32.UNIT_Y)) {
                    // Indices 0 and 3 form one edge and indices 1 and 2 the opposite edge,
                    // matching the texture coordinates set below. For width 4 and height 2 the
                    // corners are (-2,y,-1), (2,y,-1), (-2,y,1), (2,y,1) for indices 0, 3, 1, 2,
                    // where y is the offset's y.
                    settings.scales[0] = new Vector32(anchor).add(-quad3DConfig.width / 2f, quad3DConfig.offset.y, -quad3DConfig.height / 2f);
                    settings.scales[3] = new Vector32(anchor).add(quad3DConfig.width / 2f, quad3DConfig.offset.y, -quad3DConfig.height / 2f);
                    settings.scales[1] = new Vector32(anchor).add(-quad3DConfig.width / 2f, quad3DConfig.offset.y, quad3DConfig.height / 2f);
                    settings.scales[2] = new Vector32(anchor).add(quad3DConfig.width / 2f, quad3DConfig.offset.y, quad3DConfig.height / 2f);
                } else {
                    // In the XY plane, index 0 is the corner at +height/2 on Y, and the offset's z
                    // sets the quad's depth.
                    settings.scales[0] = new Vector32(anchor).add(-quad3DConfig.width / 2f, quad3DConfig.height / 2f, quad3DConfig.offset.z);
                    settings.scales[3] = new Vector32(anchor).add(quad3DConfig.width / 2f, quad3DConfig.height / 2f, quad3DConfig.offset.z);
                    settings.scales[1] = new Vector32(anchor).add(-quad3DConfig.width / 2f, -quad3DConfig.height / 2f, quad3DConfig.offset.z);
                    settings.scales[2] = new Vector32(anchor).add(quad3DConfig.width / 2f, -quad3DConfig.height / 2f, quad3DConfig.offset.z);
                }
            } else {
                // Plain quads ignore the offset completely and pass through the origin.
                if (settings.scale.equals(Vector32.UNIT_Y)) {
                    settings.scales[0] = new Vector32(anchor).add(-quad3DConfig.width / 2f, 0f, -quad3DConfig.height / 2f);
                    settings.scales[3] = new Vector32(anchor).add(quad3DConfig.width / 2f, 0f, -quad3DConfig.height / 2f);
                    settings.scales[1] = new Vector32(anchor).add(-quad3DConfig.width / 2f, 0f, quad3DConfig.height / 2f);
                    settings.scales[2] = new Vector32(anchor).add(quad3DConfig.width / 2f, 0f, quad3DConfig.height / 2f);
                } else {
                    settings.scales[0] = new Vector32(anchor).add(-quad3DConfig.width / 2f, quad3DConfig.height / 2f, 0f);
                    settings.scales[3] = new Vector32(anchor).add(quad3DConfig.width / 2f, quad3DConfig.height / 2f, 0f);
                    settings.scales[1] = new Vector32(anchor).add(-quad3DConfig.width / 2f, -quad3DConfig.height / 2f, 0f);
                    settings.scales[2] = new Vector32(anchor).add(quad3DConfig.width / 2f, -quad3DConfig.height / 2f, 0f);
                }
            }

            // Each index gets the texture coordinate of its matching corner: index 0 gets (0,0),
            // index 3 gets (1,0), index 1 gets (0,1) and index 2 gets (1,1).
            settings.points[0] = new Vector22(0f, 0f);
            settings.points[3] = new Vector22(1f, 0f);
            settings.points[1] = new Vector22(0f, 1f);
            settings.points[2] = new Vector22(1f, 1f);

            final Texture2 texture1 = quad3DConfig.texture;
            // The wrap mode is set on the caller's texture object itself, so the change is visible
            // to anything else holding that object.
            texture1.setWrap(Texture2.TextureWrap.REPEAT, Texture2.TextureWrap.REPEAT);
            // The texture repeats once every 500 units
            final float horizontalTileSize = quad3DConfig.width / 500.0f;
            final float verticalTileSize = quad3DConfig.height / 500.0f;
            // The region covers a 500 by 500 area of the texture, and setUV then receives the two
            // tile factors followed by two zeros.
            settings.style = new TextureRegion2(quad3DConfig.texture, 0, 0, 500, 500);
            settings.style.setUV(horizontalTileSize, verticalTileSize, 0.0f, 0.0f);
            settings.active = false;
            settings.tint.setValues(1, 1, 1, 1);
            if (!quad3DConfig.extended) {
                settings.alpha = 0.4f;
            }
            settings.locked = true;
            // Built only for extended quads. Its centre is the config's own offset vector, not a
            // copy, so later edits to that vector reach the halo. It also uses the same tile
            // factors as the texture.
            final HaloMaterial haloTransform = quad3DConfig.extended ? new HaloMaterial() : null;
            if (haloTransform != null) {
                 haloTransform.center = quad3DConfig.offset;
                 haloTransform.haloSize = quad3DConfig.thickness;
                 haloTransform.isBelow = quad3DConfig.flipped;
                 haloTransform.tile = new Vector22(horizontalTileSize, verticalTileSize);
            }
            // Whatever the TextureComponent factory creates is cast to QuadBuilderImpl, so any
            // other type fails here with a ClassCastException.
            final QuadBuilderImpl quadBuilder = (QuadBuilderImpl) EngineRegistry.get(ComponentRegistry.class).factories.get(TextureComponent.class).create();
            final MaterialSource model = quadBuilder.buildQuad("internal_Quad3D", settings);
            return new Quad3D(model, haloTransform, physicMesh);
        }
    }
}
