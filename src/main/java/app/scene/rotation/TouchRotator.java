/*
 * Lets a single finger orbit the scene's perspective camera around the origin while the rotator is
 * active. touchDown stores the start point, each drag turns the camera's orientation and position
 * around axisX and axisY by the finger movement, and touchUp copies the resulting camera pose into
 * corners. Only pointer 0 is handled, and only while active; other events return false so that
 * other input processors can take them. axisX and axisY must be set before activation, which
 * RotationController does.
 */
package app.scene.rotation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

import app.math.vector.vec4.Quaternion2;
import app.math.vector.vec3.Vector32;
import app.reactive.PublishSubject;
import app.camera.trackball.CameraFocusController;
import app.capture.CaptureResult;
import app.render.scene.CameraAdapter;
import app.ar.camera.SceneCamera;

public class TouchRotator extends InputAdapter implements Disposable {
    public final SceneCamera scene;
    public final Vector2 lastTouch;
    public final CaptureResult corners;
    public PublishSubject<CaptureResult> cornerBuffer;
    public GuideObj overlay;
    public boolean active;
    public Vector32 axisX;
    public Vector32 axisY;

    public TouchRotator(CameraFocusController focussedCamera, SceneCamera sceneCamera) {
        this.lastTouch = new Vector2();
        this.scene = sceneCamera;
        // The guide overlay has no holder and stays hidden until the controller shows it.
        this.overlay = new GuideObj(null);
        this.active = false;
        this.overlay.hide();
        this.axisX = null;
        this.axisY = null;
        this.cornerBuffer = new PublishSubject<>();
        this.corners = new CaptureResult();
    }

    public void onLeave() {
        this.active = false;
        this.overlay.hide();
        this.axisX = null;
        this.axisY = null;
    }

    @Override
    public void dispose() {
        if (this.overlay != null) {
            this.overlay.remove();
        }

        if (this.cornerBuffer != null) {
            this.cornerBuffer.dispose();
        }

        this.overlay = null;
        this.cornerBuffer = null;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (this.active && pointer == 0) {
            this.lastTouch.set((float) screenX, (float) screenY);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (this.active && pointer == 0) {
            // delta is the last point minus the current one, so dragging left or up gives positive
            // angles; scaling by density times 0.03 turns pixels into degrees, e.g. a 50-pixel
            // drag at density 2 gives 3 degrees.
            Vector2 delta = new Vector2(this.lastTouch.x - (float) screenX, this.lastTouch.y - (float) screenY);
            delta.scl(Gdx.graphics.getDensity() * 0.03F);
            ((CameraAdapter) this.scene.perspectiveCamera).camera.rotate(delta.x, this.axisX.x, this.axisX.y, this.axisX.z);
            ((CameraAdapter) this.scene.perspectiveCamera).camera.rotate(delta.y, this.axisY.x, this.axisY.y, this.axisY.z);
            // The camera's rotate turns only direction and up, so the position is rotated
            // separately about the same axes to orbit the origin.
            Vector32 position = ((CameraAdapter) this.scene.perspectiveCamera).getPosition();
            // degrees to radians
            Quaternion2 rotationX = Vector32.TMP_ROTATION;
            // Both rotations reuse the shared TMP_ROTATION quaternion, so each one is set and
            // applied before the next is set; the angle is converted to radians, e.g. 3 degrees
            // gives about 0.0524.
            rotationX.setFromAxisAngle(this.axisX, delta.x * 0.017453292F);
            position.rotate(rotationX);
            Quaternion2 rotationY = Vector32.TMP_ROTATION;
            rotationY.setFromAxisAngle(this.axisY, delta.y * 0.017453292F);
            position.rotate(rotationY);
            ((CameraAdapter) this.scene.perspectiveCamera).camera.position.set(position.x, position.y, position.z);
            ((CameraAdapter) this.scene.perspectiveCamera).camera.update();
            // Storing the current point makes the next drag measure only the movement since this
            // event.
            this.lastTouch.set((float) screenX, (float) screenY);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (this.active && pointer == 0) {
            Vector32 position = ((CameraAdapter) this.scene.perspectiveCamera).getPosition();
            Vector32 direction = ((CameraAdapter) this.scene.perspectiveCamera).getDirection();
            Vector32 up = ((CameraAdapter) this.scene.perspectiveCamera).getUp();
            // The final camera pose is copied into corners when the finger lifts; this is the same
            // object that RotationController fills from added frames.
            this.corners.position.set(position.x, position.y, position.z);
            this.corners.direction.set(direction.x, direction.y, direction.z);
            this.corners.up.set(up.x, up.y, up.z);
            return true;
        } else {
            return false;
        }
    }
}
