/*
 * Lets the tween engine read and write a trackball camera as float arrays, keyed by the tweenType
 * codes below. Both getValues and setValues first copy the camera's position, forward direction
 * and up vector through readCamera, change one aspect, and write it back with writeCamera. Angle
 * types work on the heading around world Y, which angleAroundY measures and rotateAround applies.
 * After any set, the view is rebuilt to face target.pivot, so the pivot is state shared by every
 * tween type.
 */
package app.camera.trackball;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

/**
 * A way to get and set the camera values for tweening
 */
public class CameraTweenAccessor implements TweenAccessor<TrackballCameraController> {
    /**
     * Tween type codes: POS, CAM_UP, POS_XZ and ZOOM carry one float, while POS_XYZ, F_DIR and UP
     * carry three.
     */
    public static final int POS = 1;
    public static final int CAM_UP = 2;
    public static final int POS_XYZ = 3;
    public static final int F_DIR = 4;
    public static final int UP = 5;
    public static final int POS_XZ = 6;
    public static final int ZOOM = 7;

    /**
     * Center around which the POS_XZ tween type rotates the camera; may be null.
     */
    public static Vector3 pivot;

    /**
     * Returns how many floats were written: the count for the type, 0 for POS_XZ when no static
     * pivot is set, and -1 for an unknown type.
     */
    public int getValues(TrackballCameraController target, int tweenType, float[] returnValues) {
        int returnValue = -1;
        Vector3 pos = new Vector3();
        Vector3 fDir = new Vector3();
        Vector3 up = new Vector3();
        // This local hides the static field, so F_DIR and ZOOM use the controller's own pivot;
        // only POS_XZ reads the static one.
        Vector3 pivot = target.pivot;
        target.readCamera(pos, fDir, up);

        switch (tweenType) {
            case POS:
                returnValue = 1;
                returnValues[0] = angleAroundY(pos.cpy().sub(target.pivot));
                break;
            case CAM_UP:
                returnValue = 1;
                returnValues[0] = pos.y;
                break;
            case POS_XYZ:
                returnValue = 3;
                returnValues[0] = pos.x;
                returnValues[1] = pos.y;
                returnValues[2] = pos.z;
                break;
            case F_DIR:
                returnValue = 3;
                // F_DIR reports the pivot point, which is also what setValues writes for this
                // type.
                returnValues[0] = pivot.x;
                returnValues[1] = pivot.y;
                returnValues[2] = pivot.z;
                break;
            case UP:
                returnValue = 3;
                returnValues[0] = up.x;
                returnValues[1] = up.y;
                returnValues[2] = up.z;
                break;
            case POS_XZ:
                if (CameraTweenAccessor.pivot == null) {
                    returnValue = 0;
                    break;
                }

                returnValue = 1;
                returnValues[0] = angleAroundY(pos.cpy().sub(CameraTweenAccessor.pivot));
                break;
            case ZOOM:
                returnValue = 1;
                // Distance from pivot to camera; for example, pivot (0,0,0) and camera (3,0,4)
                // give 5.
                returnValues[0] = pivot.dst(pos);
                break;
        }

        return returnValue;
    }

    public void setValues(TrackballCameraController target, int tweenType, float[] newValues) {
        Vector3 pos = new Vector3();
        Vector3 fDir = new Vector3();
        Vector3 up = new Vector3();
        Vector3 pivot = target.pivot;
        target.readCamera(pos, fDir, up);

        switch (tweenType) {
            case POS:
                // rotateAround edits pos in place and returns it, so the camera keeps its height
                // while its heading around the pivot becomes newValues[0].
                pos = CameraTweenAccessor.rotateAround(newValues[0], pos, target.pivot);
                pos.set(pos);
                target.writeCamera(pos, fDir, up);
                break;
            case CAM_UP:
                pos.y = newValues[0];
                target.writeCamera(pos, fDir, up);
                break;
            case POS_XYZ:
                pos.set(newValues[0], newValues[1], newValues[2]);
                target.writeCamera(pos, fDir, up);
                break;
            case F_DIR:
                // Only the pivot changes here; the reorientation after the switch turns the camera
                // to face it.
                target.pivot = new Vector3(newValues[0], newValues[1], newValues[2]);
                break;
            case UP:
                up.set(new Vector3(newValues[0], newValues[1], newValues[2]));
                target.writeCamera(pos, fDir, up);
                break;
            case POS_XZ:
                if (CameraTweenAccessor.pivot == null) {
                    break;
                }

                pos = CameraTweenAccessor.rotateAround(newValues[0], pos, CameraTweenAccessor.pivot);
                pos.set(pos);
                target.writeCamera(pos, fDir, up);
                break;
            case ZOOM:
                // Places the camera newValues[0] away from the pivot, opposite the current forward
                // direction: pivot (0,0,0), fDir (0,0,-1) and 5 give (0,0,5).
                pos.set(pivot.cpy().add(fDir.cpy().scl(-1f).setLength(newValues[0])));
                target.writeCamera(pos, fDir, up);
                break;
        }

        // Rebuilds the view to look from pos at target.pivot, with an up vector derived from world
        // Y. This runs for every type, so any up vector written in the switch is recomputed here.
        Vector3 newFDir = target.pivot.cpy().sub(pos.cpy()).nor();
        Vector3 right = Vector3.Y.cpy().crs(newFDir.cpy()).nor();
        up = newFDir.cpy().crs(right.cpy().nor());

        target.writeCamera(null, newFDir, up);
    }

    /**
     * Rotates pos around the vertical axis through center so that its angle around Y becomes the given angle.
     *
     * @return pos, modified in place
     */
    public static Vector3 rotateAround(float angle, Vector3 pos, Vector3 center) {
        // Works in center-relative coordinates and rotates by the difference between the wanted
        // and the current heading; for example, current 90 and wanted 450 give a target of 90 and
        // no rotation.
        pos.sub(center);
        float curAngleAroundY = CameraTweenAccessor.angleAroundY(pos);
        // Java's % keeps the sign, so -30 stays -30, and the difference still lands on the same
        // heading.
        float targetAngleAroundY = angle % 360f;
        float rotAngle = targetAngleAroundY - curAngleAroundY;
        pos.rotate(Vector3.Y, rotAngle);
        pos.add(center);
        return pos;
    }

    /**
     * @return In degrees, within [0, 360): angle around world's y (vertical) between v projected on the ground plane
     * and the z direction
     */
    public static float angleAroundY(Vector3 v) {
        // Drops the height and normalizes, so only the heading on the ground plane counts.
        Vector3 vYContracted = new Vector3(v.x, 0, v.z).nor();
        float scalarXv = vYContracted.dot(Vector3.X);
        double angle = Math.abs(Math.acos(vYContracted.dot(Vector3.Z)) * MathUtils.radiansToDegrees);

        // acos covers only 0 to 180, so headings with negative x are mirrored: (1,0,0) gives 90
        // and (-1,0,0) gives 270.
        if ((angle > 0d) && (scalarXv < 0f)) {
            angle = 360 - angle;
        }

        return (float) angle % 360f;
    }
}
