/*
 * A furniture composite whose main object is its own ShadowCasterObj. After each createAttributes
 * pass it walks the whole child tree and gives the shadow caster every non-composite Shadable
 * descendant. Its bounding boxes come from the shadow caster's box. That box is merged only when
 * it has volume, or when both boxes are empty. Room boxes flatter than 500 on y are enlarged, and
 * the world box's offset is set to this object's position.
 */
package composite;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.collision.obb.OrientedBoundingBox;
import app.scene.objects.FurnitureObj;
import d.a.e.a.array.InnerArray;
import scene.material2.MaterialUsage;

import java.util.Stack;

public class RoomCompositeObj extends FurnitureObj {

    public final ShadowCasterObj shadowCaster;

    public RoomCompositeObj(FurnitureObj parent, long commonId, String name) {
        super(parent, commonId, name);
        // The shadow caster is created here and made mainObj, so it exists before createAttributes
        // triggers updateShadowCasters.
        shadowCaster = new ShadowCasterObj(this);

        if (shadowCaster != null)
            mainObj = this.shadowCaster;
    }

    @Override
    public <Data> void createAttributes(final long objectId, final boolean selectable, final MaterialUsage materialUsage, final Data data) {
        super.createAttributes(objectId, selectable, materialUsage, data);
        updateShadowCasters();
    }

    @Override
    public OrientedBoundingBox getWorldBoundingBox(Matrix4 modelMatrix, Vector3 modelScale){
        // Starts from a box at the origin, moved by closestPoint with modelScale and then
        // transformed by modelMatrix; the shadow caster's world box is combined with it
        // afterwards.
        OrientedBoundingBox boundingBoxWorld = new OrientedBoundingBox(new Vector3());
        boundingBoxWorld.closestPoint(modelScale);
        boundingBoxWorld.transformBy(modelMatrix);
        if (shadowCaster != null) {

            OrientedBoundingBox shadowCasterBb = shadowCaster.getWorldBoundingBox(modelMatrix, modelScale);
            // When both boxes are empty, the result is only moved toward the shadow caster's
            // centre; otherwise the caster's box is merged only if it has volume, so a flat or
            // empty caster box never widens the result.
            if (shadowCasterBb.isEmpty() && boundingBoxWorld.isEmpty()) {
                boundingBoxWorld.closestPoint(shadowCasterBb.center);
            } else if (shadowCasterBb.hasVolume()) {
                boundingBoxWorld.merge(shadowCasterBb);
            }
        }
        // A box still empty after the merge step is reset.
        if (boundingBoxWorld.isEmpty())
            boundingBoxWorld.reset();

        if (isARoom()) {
            // Enlarge the room box if it is too flat
            if (boundingBoxWorld.size.y < 500f) {
                // Applies only to rooms: a room box whose y size is, for example, 320 (below 500)
                // is passed to enlargeRoomBox.
                ComposedObj.enlargeRoomBox(boundingBoxWorld);
            }
        }

        // Set the box offset to the position of the composed obj
        Vector3 position = getPosition();
        // Any offset from the transforms above is replaced by this object's current position.
        boundingBoxWorld.offset.set(position);

        return boundingBoxWorld;
    }

    public void updateShadowCasters() {
        InnerArray<SimpleObj> sources = new InnerArray<>(16);
        // Depth-first walk using an explicit stack. Composed children are pushed and searched
        // further but never collected. Non-composite Shadable children are cast to SimpleObj and
        // collected, so a Shadable that is not a SimpleObj would throw ClassCastException.
        Stack<ComposedObj> stack = new Stack<>();
        stack.push(this);
        while (!stack.empty()) {
            ComposedObj current = stack.pop();
            for (BasicObj obj : current.getChildren()) {
                if (obj instanceof ComposedObj)
                    stack.push((ComposedObj) obj);
                else if (obj instanceof Shadable)
                    sources.add((SimpleObj) obj);
            }
        }
        shadowCaster.setShadowSources(sources);
        // Marks the box dirty, since the shadow caster's geometry has just been rebuilt from the
        // new sources.
        isBoundingBoxDirty = true;
    }

    @Override
    public void updateBoundingBoxes() {

        // Starts as a new Matrix4, so only the shadow caster's own transform is applied below.
        Matrix4 myModelMatrix = new Matrix4();
        boundingBox.reset();

        if (shadowCaster != null) {
            OrientedBoundingBox shadowCasterBb =
                    shadowCaster.getObjectBoundingBox().copy();

            // Order matters: reflection first, then translation, rotation and scale, the usual
            // translate-rotate-scale order built on top of the reflection.
            myModelMatrix.set(shadowCaster.getReflection());
            myModelMatrix.translate(shadowCaster.getPosition());
            myModelMatrix.rotate(shadowCaster.getRotation());
            myModelMatrix.scale(shadowCaster.getScale().x, shadowCaster.getScale().y, shadowCaster.getScale().z);
            shadowCasterBb.transformBy(myModelMatrix);

            // && binds tighter than ||, so the box is merged when it has volume, or when both it
            // and the current box are empty.
            if (shadowCasterBb.hasVolume() || boundingBox.isEmpty() && shadowCasterBb.isEmpty())
                boundingBox.merge(shadowCasterBb);

            if (isARoom()) {
                // Enlarge the room box if it is too flat
                if (boundingBox.size.y < 500f) {
                    ComposedObj.enlargeRoomBox(boundingBox);
                }
            }

        }
        // The world box is rebuilt through getWorldBoundingBox with the inherited mat and a zero
        // scale vector, so it reflects the box just computed.
        worldBoundingBox.copyFrom(getWorldBoundingBox(mat, Vector3.Zero));
    }

    @Override
    public <Data> void createAttributes(final long objectId, final boolean selectable, final String node, final MaterialUsage materialUsage, final Data data) {
        super.createAttributes(objectId, selectable, node, materialUsage, data);
        updateShadowCasters();
    }
}
