/*
 * Controls the camera in first-person style. Arrow keys set movement flags that update turns into
 * motion along the view direction and a horizontal right vector, and a left-button drag turns the
 * view. Movement is scaled by elapsed time, so speed stays even across frame rates. Every change
 * is read from and written back to the shared camera with up forced to world Y. Space returns the
 * camera to the focus controller's pose.
 */
package app.camera.trackball;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;

public class FpsCameraManipulator extends CameraManipulator implements Disposable {
    /**
     * Holds the pointer position from the last press or drag event, used as the origin of the next
     * drag delta.
     */
    public final Vector2 lastPointer = new Vector2();

    /**
     * Stays at 0 until the first update, which then treats the elapsed time as zero.
     */
    public long lastUpdateTime;

    public boolean dragging = false;

    public FpsCameraManipulator(Camera camera, CameraFocusController focusController) {
        super(ManipulatorMode.MANIPULATOR_MODE_FPS, camera, focusController);
        this.enabled = true;
    }

    @Override
    public void update() {
        long time = TimeUtils.millis();
        if (this.lastUpdateTime == 0) {
            this.lastUpdateTime = time;
        }
        // dt is in units of 16 ms; for example, 48 ms since the last update gives dt = 3 and a
        // step of 90 units.
        float dt = (time - this.lastUpdateTime) / 16f;

        Vector3 tempPosition = new Vector3();
        Vector3 tempDirection = new Vector3();
        Vector3 tempUp = new Vector3();

        this.readCamera(tempPosition, tempDirection, tempUp);
        // Up is forced to world Y, so right is Y × direction and stays horizontal.
        tempUp.set(Vector3.Y);
        // For a camera looking along -Z, Y × (-Z) = -X, which is the viewer's left; that is why
        // moving right scales this vector by -30.
        Vector3 right = tempUp.cpy().crs(tempDirection.cpy()).nor();

        if (this.movingRight) {
            // Each step scales a copy of right, so with both left and right held the steps
            // cancel out.
            tempPosition.add(right.cpy().scl(-30 * dt));
        }
        if (this.movingLeft) {
            tempPosition.add(right.cpy().scl(30 * dt));
        }

        if (this.movingForward) {
            // Forward follows the full direction, pitch included, so looking down also moves the
            // camera down.
            tempPosition.add(tempDirection.cpy().nor().scl(30 * dt));
        }
        if (this.movingBackward) {
            tempPosition.add(tempDirection.cpy().nor().scl(-30 * dt));
        }

        // Stamped after moving, so the next dt counts only from this frame.
        this.lastUpdateTime = time;
        this.writeCamera(tempPosition, tempDirection, tempUp);
    }

    @Override
    public void keyUp(int keycode) {
        switch (keycode) {
            case Keys.UP:
                this.movingForward = false;
                break;
            case Keys.DOWN:
                this.movingBackward = false;
                break;
            case Keys.LEFT:
                this.movingLeft = false;
                break;
            case Keys.RIGHT:
                this.movingRight = false;
                break;
            default:
                break;
        }

    }

    @Override
    public void touchUp(int x, int y, int pointer, int button) {
        // Only the primary button ends a drag, matching touchDown.
        if (button == 0) {
            this.dragging = false;
        }
    }

    @Override
    public void keyTyped(char character) {
    }

    @Override
    public void keyDown(int keycode) {
        switch (keycode) {
            case Keys.UP:
                this.movingForward = true;
                break;
            case Keys.DOWN:
                this.movingBackward = true;
                break;
            case Keys.LEFT:
                this.movingLeft = true;
                break;
            case Keys.RIGHT:
                this.movingRight = true;
                break;
            case Keys.SPACE:
                // reset(false) restores the focus pose, but held movement flags stay set, so the
                // camera keeps moving from there.
                this.reset(false);
                break;
            default:
                break;
        }
    }
    @Override
    public void touchDown(int x, int y, int pointer, int button) {
        if (button == 0) {
            this.lastPointer.set(x, y);

            if (!this.dragging) {
                this.dragging = true;
            }
        }
    }

    @Override
    public void touchDragged(int x, int y, int pointer) {
        if (this.dragging) {
            float dx = x - this.lastPointer.x;
            float dy = y - this.lastPointer.y;

            Vector3 tempPosition = new Vector3();
            Vector3 tempDirection = new Vector3();
            Vector3 tempUp = new Vector3();

            this.readCamera(tempPosition, tempDirection, tempUp);
            tempUp.set(Vector3.Y);

            // Yaws about world Y by -0.3° per pixel; for example, a 10 px drag to the right turns
            // a view along -Z by 3° toward +X.
            tempDirection.rotate(tempUp, dx * 0.3f * -1.f);
            tempDirection.nor();

            // Pitches by 0.3° per pixel about the horizontal axis Y × direction, recomputed from
            // the already-yawed direction.
            tempDirection.rotate(tempUp.cpy().crs(tempDirection.cpy()).nor(), dy * 0.3f * 1.f);
            tempDirection.nor();

            // up is written back as world Y, replacing any roll the camera had.
            this.writeCamera(tempPosition, tempDirection, tempUp);
        }
        // Updated on every drag event, so each delta is measured from the previous event.
        this.lastPointer.set(x, y);
    }

    @Override
    public void mouseMoved(int screenX, int screenY) {
    }

    @Override
    public void scrolled(int amount) {
    }

    @Override
    public void dispose() {
    }
}
