/*
 * Keeps the orbit camera's target point, distance and position fitted to the bounds of the
 * arranged objects, and recomputes them each time the arranger reports an object added, removed,
 * refreshed or changed. updateBounds copies the given box into focusBox, takes the target from
 * computeTarget, sizes the distance from the diagonal of computeBoundingBox through
 * computeDistance, and then places cameraPosition along the pitch and yaw held in focusTarget.
 * When focusTarget's startTime and endTime are not -1, they pick one object, and optionally one of
 * its accessories, to frame instead of the whole box. The dimension label is refreshed at the end
 * whenever it is visible.
 */
package app.camera.trackball;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.collision.obb.OrientedBoundingBox;
import app.layout.arranger.ObjectArranger;
import app.layout.arranger.ObjectListener;
import app.render.overlay.DimensionLabel;
import app.render.scene.CameraAdapter;
import app.scene.objects.FurnitureObj;
import app.scene.objects.SceneItem;
import app.render.pass2.RenderPass.DeferredPass;

public class CameraFocusController implements ObjectListener, ObjectArranger.ArrangerOwner, Disposable {

    public static float zoomSpeed = 5.f;
    /** Lowest height the orbiting camera may reach: the floor. */
    public static float minHeight = 0f;
    /** Whether the camera is pushed out of the objects' inner boxes. */
    public boolean obbCollision;

    /**
     * Written by updateBounds and copied by each manipulator's constructor and reset, so it is the
     * pose the camera returns to.
     */
    public final Vector3 cameraPosition = new Vector3(0.0f, 1650.0f, 3300.0f);

    /**
     * The world-coordinate position that the camera is focused on
     */
    public final Vector3 target = new Vector3(0.0f, 400.0f, 0.0f);

    /**
     * The up vector of the camera.
     */
    public final Vector3 up = new Vector3(0.0f, 1.0f, 0.0f).nor();

    /**
     * The minimum distance to focus on an object
     */
    public float minDistance = 800.0f;

    /**
     * The current distance to focus on an object
     */
    public float distance = 1000.0f;

    /**
     * The maximum distance to focus on an object
     */
    public float maxDistance = 50000.0f;

    public DeferredPass renderContext;
    public ObjectArranger arranger;
    public boolean dirty;
    /**
     * Framing settings: startTime and endTime select an object id and an accessory id (-1 for
     * none), offset shifts the target and grows the box, pitch and speed are the X and Y rotation
     * angles in degrees, and zoom scales the distance.
     */
    public OrbitCameraController.CameraSettings focusTarget;
    /**
     * Cached scene bounds; getBox refills it from the arranger when it has no volume, and
     * updateBounds overwrites it.
     */
    public OrientedBoundingBox focusBox;
    public DimensionLabel dimensionLabel;

    /**
     * Registers itself as the arranger's owner, so arranger must be non-null here.
     */
    public CameraFocusController(DeferredPass renderContext, ObjectArranger arranger) {
        this.renderContext = renderContext;
        this.arranger = arranger;
        this.arranger.owner = this;

        this.dimensionLabel = new DimensionLabel(null);

        // Hiding only touches the label, so this can run before focusTarget and focusBox exist;
        // passing true here would reach updateBounds while they are still null.
        this.setLabelsVisible(false);

        this.focusTarget = new OrbitCameraController.CameraSettings();

        focusBox = new OrientedBoundingBox();
        focusBox.reset();
    }

    public void setLabelsVisible(boolean visible) {
        if (visible) {
            this.updateBounds(this.arranger.getObjectsBounds());
            this.dimensionLabel.show();
        } else {
            this.dimensionLabel.hide();
        }
    }

    @Override
    public void removeObject(BasicObj obj) {
        if (this.arranger != null)
            updateBounds(this.arranger.getBoundsExcludingRooms());
    }

    @Override
    public void dispose() {
        focusBox = null;
        dimensionLabel = null;
        arranger = null;
        renderContext = null;
    }

    /**
     * Returns the box to frame: the selected object's or accessory's external model box, or else
     * the cached focus box, in both cases grown to include offset. In the fallback branch the
     * result is focusBox itself, so includePoint grows the cached box.
     */
    public OrientedBoundingBox computeBoundingBox(OrbitCameraController.CameraSettings fTarget) {
        OrbitCameraController.CameraSettings ftarget = fTarget != null ? fTarget : this.focusTarget;

        if (ftarget.startTime != -1) {
            FurnitureObj object = arranger.findById(ftarget.startTime);
            // A non -1 endTime narrows the choice to that accessory of the found object.
            if (ftarget.endTime != -1)
                object = object.findAccessoryById(ftarget.endTime);

            if (object != null) {
                OrientedBoundingBox result = object.getExternalModelBB();

                // A selection whose box has no volume falls through to the whole-scene box.
                if (result.hasVolume()) {
                    OrientedBoundingBox rotatedBB = result;
                    rotatedBB.includePoint(ftarget.offset);
                    return rotatedBB;
                }
            }
        }

        OrientedBoundingBox bb = this.getBox();
        bb.includePoint(ftarget.offset);
        return bb;
    }

    /**
     * Lazily fills focusBox from the room-excluding bounds when it is empty; otherwise returns the
     * cached box unchanged.
     */
    public OrientedBoundingBox getBox() {
        if (!focusBox.hasVolume()) {
            OrientedBoundingBox bb = arranger.getBoundsExcludingRooms();
            focusBox.copyFrom(bb);
        }

        return focusBox;
    }

    /**
     * A box with no volume leaves target, distance and camera untouched; only the label refresh at
     * the end still runs.
     */
    public void updateBounds(OrientedBoundingBox boundingBox) {
        if (boundingBox.hasVolume()) {
            this.focusBox.copyFrom(boundingBox);
            this.target.set(this.computeTarget(null));
            OrientedBoundingBox bb = this.computeBoundingBox(null);

            Vector3 size = new Vector3().set(bb.size);
            // The distance comes from the length of the box diagonal; for example, a size of (300,
            // 400, 0) gives 500 before zoom is applied.
            this.distance = this.computeDistance(size.len());

            this.distance *= this.focusTarget.zoom;

            // Starts from +Z, tilts by pitch about X, turns by speed about Y, and then sets the
            // length to distance, so the camera sits that far from target.
            Vector3 tempCamera = new Vector3(0, 0, 1).rotate(Vector3.X, this.focusTarget.pitch)
                    .rotate(Vector3.Y, this.focusTarget.speed).nor().scl(this.distance);
            tempCamera.add(this.target.cpy());

            // maxDistance is reset on every call. The clamp measures the camera's distance from
            // the world origin, not from target. For example, a position of length 40000 is scaled
            // by 33333.332/40000 toward the origin.
            this.maxDistance = 33333.332f;
            if (tempCamera.len() < this.maxDistance)
                this.cameraPosition.set(tempCamera);
            else {
                tempCamera.scl(this.maxDistance / tempCamera.len());
                this.cameraPosition.set(tempCamera);
            }
        }

        if (this.dimensionLabel.getVisibility())
            this.dimensionLabel.updateLabels(this.arranger.getBoundingBox());
    }

    /**
     * Divides the diagonal by the tangent of the half field of view, or by its aspect-scaled value
     * when the viewport is narrower than tall, and then halves the result. For example, with a 60°
     * FOV and aspect 1.5: tan 30° ≈ 0.577, min(0.577, 0.866) = 0.577, and a diagonal of 1000 gives
     * 1000/0.577/2 ≈ 866. The casts require renderContext to be a CameraAdapter holding a
     * PerspectiveCamera.
     */
    public float computeDistance(float boundingHyp) {
        // tangent of half the vertical field of view
        double halfFov = Math.tan(((PerspectiveCamera) ((CameraAdapter) this.renderContext).camera).fieldOfView * 0.5f * MathUtils.degreesToRadians);

        double aspect = ((CameraAdapter) this.renderContext).camera.viewportWidth / ((CameraAdapter) this.renderContext).camera.viewportHeight;

        double distance = boundingHyp / Math.min(halfFov, aspect * halfFov);

        distance = (distance * 0.5f);

        return (float) distance;
    }



    /**
     * When the arranger has a room but no objects, this frames getObjectsBounds instead of the
     * room-excluding box used by the other callbacks.
     */
    @Override
    public void addObject(BasicObj object) {
        if (this.arranger != null) {
            if (!this.arranger.hasObjects() && this.arranger.hasRoom())
                updateBounds(this.arranger.getObjectsBounds());
            else
                updateBounds(this.arranger.getBoundsExcludingRooms());
        }
    }
    @Override
    public void refreshObject(SceneItem object) {
        if (this.arranger != null)
            updateBounds(this.arranger.getBoundsExcludingRooms());
    }

    @Override
    public void objectChanged(BasicObj object, String action, long count,
                              boolean dirty) {
        if (this.arranger != null)
            updateBounds(this.arranger.getBoundsExcludingRooms());
    }

    /**
     * Uses the same selection as computeBoundingBox: the centre of the selected object's box, or
     * else the centre of the focus box, plus offset.
     */
    public Vector3 computeTarget(OrbitCameraController.CameraSettings ftarget) {
        OrbitCameraController.CameraSettings fTarget = ftarget != null ? ftarget : this.focusTarget;

        if (fTarget.startTime != -1) {
            FurnitureObj object = this.arranger.findById(fTarget.startTime);
            if (fTarget.endTime != -1)
                object = object.findAccessoryById(fTarget.endTime);

            if (object != null) {
                OrientedBoundingBox rotatedBB = object.getExternalModelBB();

                if (rotatedBB.hasVolume())
                    return rotatedBB.center.add(fTarget.offset);
            }
        }

        OrientedBoundingBox bb = this.getBox();
        // The centre is copied first so that adding offset does not shift the cached focusBox.
        return new Vector3().set(bb.center).add(fTarget.offset);
    }
}
