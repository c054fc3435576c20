/*
 * Rotates the selection box and every selected object by the same angle about the selection
 * centre, turning wall groups about Z and floor groups about Y and leaving other orientations
 * unrotated. rotateSelection first turns the box and, when snapping is allowed, adds a correction
 * from snapAngle if the box heading lands within 5 degrees of a quarter turn. It then turns each
 * object through rotateBody. When a physical object turns less than asked, earlier objects are
 * turned back by the difference and later ones use the reduced angle.
 */
package app.editor.tools;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import d.a.e.a.array.InnerArray;
import app.collision.obb.OrientedBoundingBox;
import app.layout.arranger.ObjectArranger;
import app.render.overlay.CollisionType;
import app.render.overlay.VectorUtils;
import app.scene.objects.FurnitureObj;

public class RotateTool extends BaseRotateTool {

    public RotateTool(BasicObj component, ObjectArranger sceneContext, Camera camera) {
        super(component, sceneContext, camera);
    }

    // Snap angles
    public final float snapAngle(final OrientedBoundingBox selectionBox, final Vector3 axis,
                            final float in, final float previousAngle, Vector3 center) {
        // The box heading is measured against world Z (world X for turns about Z), and the modulo
        // folds it into one quarter turn so that snap tests only need to check 0 and 90.
        final boolean aroundZ = axis.isCollinear(Vector3.Z);
        final Vector3 reference = aroundZ ? Vector3.X : Vector3.Z;
        final Vector3 boxAxis = aroundZ ? selectionBox.getAxisX() : selectionBox.getAxisZ();
        final Quaternion caboose = new Quaternion().setFromCross(boxAxis, reference);
        final float selectionAngle = caboose.getAngleAround(axis) % 90;
        // Returns the extra angle applied to the box, or positive infinity when the heading is not
        // within 5 degrees of 0 or 90. Example: heading 3, in 2 and previousAngle 40 is not
        // already snapped, so the box turns 3 more and 3 is returned; with previousAngle 88 the
        // sign flips and -3 is returned.
        final float delta = 5;
        if (VectorUtils.isEqualWithin(selectionAngle, 0, delta)) {
            final float newDelta = previousAngle % 90;
            if (VectorUtils.isEqualWithin(newDelta, 0, delta) || VectorUtils.isEqualWithin(newDelta, 90, delta)) {
                // Already clamped, we add delta
                return applyRotation(selectionBox, axis, in <= 0 ? selectionAngle : -selectionAngle, center);
            } else {
                // Snap to 0
                return applyRotation(selectionBox, axis, in <= 0 ? -selectionAngle : selectionAngle, center);
            }
        } else if (VectorUtils.isEqualWithin(selectionAngle, 90, delta)) {
            // Distance left to the quarter turn: a heading of 87 gives 3.
            final float complement = 90 - selectionAngle;
            final float newDelta = previousAngle % 90;
            if (VectorUtils.isEqualWithin(newDelta, 90, delta) || VectorUtils.isEqualWithin(newDelta, 0, delta)) {
                return applyRotation(selectionBox, axis, in <= 0 ? complement : -complement, center);
            } else {
                return applyRotation(selectionBox, axis, in <= 0 ? -complement : complement, center);
            }
        }
        return Float.POSITIVE_INFINITY;
    }

    /**
     * Only wall and floor rotate; for any other orientation the requested angle comes back
     * unchanged and nothing turns. With physics, the returned angle is whatever setBodyRotation
     * reports.
     */
    public final float rotateBody(BasicObj furniture, CollisionType physicMode, Model3D.Orientation orientation, float incrementAngle, Vector3 center, InnerArray<FurnitureObj> group) {
        switch (orientation) {
            case wall:
                if (physicMode != CollisionType.NO_PHYSIC) {
                    // returns the angle actually applied
                    incrementAngle = furniture.setBodyRotation(Vector3.Z, incrementAngle, true, center, group);
                } else {
                    furniture.rotateAround(Vector3.Z, incrementAngle, center, true);
                }
                break;
            case floor:
                if (physicMode != CollisionType.NO_PHYSIC) {
                    // returns the angle actually applied
                    incrementAngle = furniture.setBodyRotation(Vector3.Y, incrementAngle, true, center, group);
                } else {
                    furniture.rotateAround(Vector3.Y, incrementAngle, center, true);
                }
                break;
        }
        return incrementAngle;
    }

    public final float applyRotation(final OrientedBoundingBox selectionBox, final Vector3 axis, final float in, Vector3 center) {
        // Apply the rotation
        selectionBox.rotateAround(center, new Quaternion(axis, in));
        // Only the selection box turns here; objects are rotated separately by rotateBody, and in
        // is returned unchanged.
        return in;
    }

    @Override
    public float rotateSelection(InnerArray<FurnitureObj> subset, float incrementAngle,
                                 Model3D.Orientation orientation, boolean allowSnap, Vector3 center) {
        // An empty selection or a zero angle returns at once and leaves the box untouched.
        if (subset.size < 1) {
            return incrementAngle;
        }
        if (incrementAngle == 0) {
            return incrementAngle;
        }
        switch (orientation) {
            case wall:
                // The box heading is captured before this step's rotation, so snapAngle can tell
                // whether the previous state was already snapped.
                float previousAngle1 = sceneContext.selectionBox.getQuaternion().getAngleAround(Vector3.Z);
                // Apply the selection rotation
                sceneContext.selectionBox.rotateAround(center, new Quaternion(Vector3.Z.cpy(), incrementAngle));
                if (allowSnap) {
                    final float correction = snapAngle(sceneContext.selectionBox, Vector3.Z.cpy(), incrementAngle, previousAngle1, center);
                    if (!Float.isInfinite(correction)) {
                        // Objects follow the box: an increment of 4 with a correction of 3 rotates
                        // each object by 7.
                        incrementAngle += correction;
                    }
                }
                break;
            case floor:
                float previousAngle2 = sceneContext.selectionBox.getQuaternion().getAngleAround(Vector3.Y);
                // Apply the selection rotation
                sceneContext.selectionBox.rotateAround(center, new Quaternion(Vector3.Y.cpy(), incrementAngle));
                if (allowSnap) {
                    final float correction = snapAngle(sceneContext.selectionBox, Vector3.Y.cpy(), incrementAngle, previousAngle2, center);
                    if (!Float.isInfinite(correction)) {
                        incrementAngle += correction;
                    }
                }
                break;
        }
        // Apply the rotation to each body
        for (int i = 0; i < subset.size; i++) {
            FurnitureObj furniture = subset.get(i);
            CollisionType physicMode = furniture.getPhysicMode();
            // Within a 0.1 tolerance, if an object asked for 10 turns only 6, diff is -4, every
            // earlier object turns by -4, and later objects are asked for 6.
            final float currentAngle = rotateBody(furniture, physicMode, orientation, incrementAngle, center, subset);
            // Troubleshoot : always rotate same degree for group
            if (!VectorUtils.isEqualWithin(incrementAngle, currentAngle, .1f)) {
                // Diff between desired and achieved:
                final float diff = currentAngle - incrementAngle;
                // Get all previous objects and rotate back each one of the diff:
                for (int j = i - 1; j >= 0; j--) {
                    FurnitureObj gizmo = subset.get(j);
                    rotateBody(gizmo, gizmo.getPhysicMode(), orientation, diff, center, subset);
                }
            }
            incrementAngle = currentAngle;
        }
        // Returns the angle the last object achieved, which BaseRotateTool subtracts from
        // targetAngle.
        return incrementAngle;
    }

    @Override
    public void end() {

    }
}
