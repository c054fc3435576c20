/*
 * Builds a shadable object from a bottom point layer and an optional top layer, each turned into
 * an extrusion by sending one ExtrudedProfile3DConfig per layer through MapController. Both
 * configs share one texture-backed ExtrusionModelBuilder, the width, the material and the reversed
 * flag, and differ only in points and ShadowFace. The top layer is copied point by point and
 * lifted by the height plus an optional offset before it is sent. After the configs are sent, the
 * object is positioned at half the width and minus half the height, and its materials are backed
 * up. The three attribute callbacks do nothing.
 */
package app.cupboard.profile;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.model.extrude.ExtrusionModelBuilder;
import app.poi.map.MapController;
import app.render.shape.ExtrudedProfile3D;
import app.scene.objects.FurnitureObj;
import d.a.e.a.array.InnerArray;
import scene.material2.MaterialUsage;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Quaternion2;

/**
 * {@link AmbientOcclusionObj} extrudes a bottom layer and an optional top layer,
 * textured with an ambient occlusion map.
 */
public class AmbientOcclusionObj extends SimpleObj implements Shadable {

    /** The material of the extruded profiles */
    public final Material material;
    /**
     * Not final because it is set only inside the constructor's top-layer branch; it stays null
     * when no top layer is given, which is what the later null check relies on.
     */
    public InnerArray<Vector32> topLayer;
    public final InnerArray<Vector32> bottomLayer;
    /** Extrusion width */
    public final float width;
    public final float height;
    /**
     * Created once per instance from the ao_uv texture and passed to both extrusion configs, so
     * the bottom and top profiles use the same builder.
     */
    public final ExtrusionModelBuilder aoTexture;
    public final boolean reversed;

    /**
     * @param bottomLayer positions of the bottom layer
     * @param topLayer positions of the top layer, may be null
     * @param width extrusion width
     * @param material the material of the extruded profiles
     * @param offset added to the top layer positions, may be null
     */
    public AmbientOcclusionObj(
            final FurnitureObj furniture,
            final float width,
            final float height,
            final InnerArray<Vector32> bottomLayer,
            final InnerArray<Vector32> topLayer,
            final Material material,
            final boolean reversed,
            final Vector32 offset
    ) {
        super(furniture);
        this.width = width;
        this.height = height;
        this.reversed = reversed;
        // A null offset becomes a new Vector32(0), so the translation step below can add it
        // without a null check.
        Vector32 trueOffset = (offset == null) ? new Vector32(0) : offset;
        aoTexture = new ExtrusionModelBuilder(new Texture("3d/profiles/materials/ao_uv.jpg"));

        /* Bottom layer */
        this.bottomLayer = bottomLayer;
        /* Top layer */
        if (topLayer != null) {
            final Quaternion2 rotation = new Quaternion2();
            // UNIT_Y is copied before scaleSelf, so the shared constant is never scaled. With
            // height 30 and offset (0, 0, 5), the translation ends up as (0, 30, 5).
            final Vector32 translation = Vector32.UNIT_Y.copy();
            translation.scaleSelf(this.height);
            translation.add(trueOffset);

            final InnerArray<Vector32> positions = new InnerArray<>(16);
            for (final Vector32 p : topLayer) {
                // Each point is copied before rotation and translation, so the caller's topLayer
                // points are left as they were.
                final Vector32 p2 = p.copy();
                p2.rotate(rotation);
                p2.add(translation);
                positions.add(p2);
            }
            this.topLayer = positions;
        }
        this.material = material;

        MapController.dispatchEventById(
                this,
                new ExtrudedProfile3D.ExtrudedProfile3DConfig(
                        aoTexture,
                        this.bottomLayer,
                        this.width,
                        ExtrusionModelBuilder.ShadowFace.BOTTOM,
                        this.material,
                        this.reversed
                )
        );
        // The second config with ShadowFace.TOP is sent only when a top layer was built; otherwise
        // only the bottom extrusion exists.
        if (this.topLayer != null) {
            MapController.dispatchEventById(
                    this,
                    new ExtrudedProfile3D.ExtrudedProfile3DConfig(
                            aoTexture,
                            this.topLayer,
                            this.width,
                            ExtrusionModelBuilder.ShadowFace.TOP,
                            this.material,
                            this.reversed
                    )
            );
        }

        // Runs after both configs are sent. With width 40 and height 30, the object sits at (20,
        // -15, 0).
        setPosition(this.width / 2f, -this.height / 2f, 0, false);

        backupMaterials();
    }

    /**
     * The three attribute callbacks are empty, so material attributes pushed through this
     * interface leave this object unchanged.
     */
    @Override
    public <Data>
    void updateAttribute(final String node, final MaterialUsage usage, final Data data) {
    }

    @Override
    public <Data> void createAttribute(final String node, final MaterialUsage usage, final Data data) {
    }

    @Override
    public <Data> void createAttribute(final MaterialUsage materialUsage, final Data data) {
    }
}
