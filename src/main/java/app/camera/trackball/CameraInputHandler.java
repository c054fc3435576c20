/*
 * Routes libGDX input events to whichever camera manipulator is active, trackball or first-person,
 * and switches that state with the render mode. Entering viewer mode sets the field of view, and
 * activate creates both manipulators on first use and selects the trackball. Each of the other
 * listed modes drops them and stops forwarding. Input callbacks forward only while enabled2 is set
 * and the manipulator is enabled, and pointer and scroll events also require inputLocked to be
 * false. All callbacks return false, so later processors still receive the event.
 */
package app.camera.trackball;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import app.layout.arranger.CameraListener;
import app.layout.arranger.SceneController;
import app.ar.camera.ModeChangeListener;
import app.ar.camera.RenderModeHolder;
import app.scene.poi.PoiController;
import app.tracking.config.TrackingListener;
import render.shader.texture.util.Closeables;

public class CameraInputHandler implements InputProcessor, CameraListener, ModeChangeListener {
    /**
     * Divisor in computeFov; larger values narrow the field of view.
     */
    public static int FOV_SCALE = 2;
    public final Vector2 touchPosition = new Vector2();
    public final PerspectiveCamera camera;

    public CameraFocusController focusController;
    public TrackballCameraController trackballManipulator;
    public FpsCameraManipulator fpsManipulator;
    public PoiController poiController;
    public CameraManipulator activeManipulator;
    /**
     * Set only by activate and cleared on entering a non-viewer mode; it gates update, resetView
     * and every input callback.
     */
    public boolean enabled2;
    /**
     * Blocks pointer and scroll forwarding only; key events still reach the manipulator.
     */
    public boolean inputLocked;

    public CameraInputHandler(PerspectiveCamera camera) {
        this.camera = camera;
        this.activeManipulator = null;
        this.enabled2 = false;
        this.inputLocked = false;
    }

    /**
     * Returns the vertical FOV in degrees: 2·atan(height / (FOV_SCALE·max(width, height·16/9))).
     * For any screen no wider than 16:9 the max picks height·16/9, so the ratio is 9/32 and the
     * FOV is about 31.4°; for example, 1920x1080 gives atan(0.28125) ≈ 15.7°, doubled. Wider
     * screens get a narrower FOV.
     */
    public static double computeFov(float width, float height) {
        return 2d * Math.atan(height / (FOV_SCALE * Math.max(width, height * (16f / 9f)))) * (180f / (float) Math.PI);
    }

    /**
     * Reset the camera to its default location and orientation.
     */
    public void resetView(boolean transition) {
        // Does nothing before activate or after leaving viewer mode, and the manipulator's own
        // reset also returns early when the manipulator is disabled.
        if (enabled2) {
            CameraManipulator manipulator = this.activeManipulator;
            if (manipulator != null)
                manipulator.reset(transition);
        }
    }

    /**
     * Locking suppresses trackball tweens and clears its collided flag, while unlocking sets
     * collided; the first-person manipulator is left as it is.
     */
    public void setInputLocked(boolean lock) {
        this.inputLocked = lock;
        if (trackballManipulator != null) {
            trackballManipulator.tweenSuppressed = lock;
            trackballManipulator.collided = !lock;
        }
    }

    /**
     * Updates the camera according to the current position and direction.
     */
    @Override
    public void update() {
        if (enabled2) {
            CameraManipulator manipulator = this.activeManipulator;
            if (manipulator != null)
                manipulator.update();
        }
    }

    public void activate() {
        enabled2 = true;
        // Manipulators are built once and kept until a non-viewer mode drops them. focusController
        // must be set before the first call, because the base manipulator constructor reads its
        // pose.
        if (trackballManipulator == null)
            trackballManipulator = new TrackballCameraController(camera, focusController, poiController, SceneController.currentQuality);
        if (fpsManipulator == null)
            fpsManipulator = new FpsCameraManipulator(camera, focusController);
        // Each activation returns to the trackball, even if first-person was active before.
        activeManipulator = trackballManipulator;
    }

    /**
     * Recomputes the FOV from the current screen metrics; it is called on entering viewer mode.
     */
    public void updateFieldOfView() {
        if (camera != null) {
            camera.fieldOfView = (float) computeFov(Closeables.getScreenMetrics().getWidth(), Closeables.getScreenMetrics()
                    .getHeight());
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        // On desktop, the S key switches between trackball and first-person manipulation
        if (Input.Keys.S == keycode && Gdx.app.getType() != Application.ApplicationType.Android) {
            // This runs before the forwarding below, so the S press is also delivered to the newly
            // active manipulator.
            if (enabled2) {
                Vector3 tempPosition = new Vector3();
                Vector3 tempDirection = new Vector3();
                Vector3 tempUp = new Vector3();

                // Both manipulators drive the same camera, so the pose read here and written back
                // carries over unchanged to the new one.
                activeManipulator.readCamera(tempPosition, tempDirection, tempUp);

                switch (activeManipulator.mode) {
                    case MANIPULATOR_MODE_TRACKBALL:
                        activeManipulator = fpsManipulator;
                        break;
                    case MANIPULATOR_MODE_FPS:
                        activeManipulator = trackballManipulator;
                        break;
                }
                activeManipulator.writeCamera(tempPosition, tempDirection, tempUp);
            }
        }

        if (enabled2) {
            CameraManipulator manipulator = this.activeManipulator;
            if (manipulator != null && manipulator.enabled)
                manipulator.keyDown(keycode);
        }

        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        if (enabled2) {
            CameraManipulator manipulator = this.activeManipulator;
            if (manipulator != null && manipulator.enabled)
                manipulator.keyTyped(character);
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        if (enabled2) {
            CameraManipulator manipulator = this.activeManipulator;
            if (manipulator != null && manipulator.enabled)
                manipulator.keyUp(keycode);
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        if (enabled2) {
            CameraManipulator manipulator = this.activeManipulator;
            if (manipulator != null && manipulator.enabled && !inputLocked)
                manipulator.mouseMoved(x, y);
        }
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (enabled2) {
            CameraManipulator manipulator = this.activeManipulator;
            if (manipulator != null && manipulator.enabled && !inputLocked)
                manipulator.scrolled((int) amountY);
        }
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (enabled2) {
            CameraManipulator manipulator = this.activeManipulator;
            if (manipulator != null && manipulator.enabled && !inputLocked) {
                touchPosition.set(x, y);
                activeManipulator.touchDown(x, y, pointer, button);
            }
        }
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (enabled2) {
            CameraManipulator manipulator = this.activeManipulator;
            if (manipulator != null && manipulator.enabled && !inputLocked)
                manipulator.touchDragged(x, y, pointer);
        }
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (enabled2) {
            CameraManipulator manipulator = this.activeManipulator;
            if (manipulator != null && manipulator.enabled && !inputLocked)
                manipulator.touchUp(x, y, pointer, button);
        }
        return false;
    }

    @Override
    public void onModeChange(RenderModeHolder.RenderMode prevMode, RenderModeHolder.RenderMode newMode, TrackingListener listener) {
        // Dropping both manipulators means the next activate builds new ones from the focus
        // controller's current pose.
        switch (newMode) {
            case RENDER_MODE_VIEWER:
                this.updateFieldOfView();
                this.activate();
                break;
            case RENDER_MODE_AR:
            case RENDER_MODE_FREEZE:
            case RENDER_MODE_EDITOR:
            case RENDER_MODE_LINE_EDITOR:
            case RENDER_MODE_WHITE_PAGE_EDITOR:
            case RENDER_MODE_WHITE_PAGE_VIEWER:
            case RENDER_MODE_CORNER_POINTER:
            case RENDER_MODE_Y_UP_EDITION:
                this.enabled2 = false;
                this.fpsManipulator = null;
                this.trackballManipulator = null;
                this.activeManipulator = null;
                break;
            // Unlisted modes keep the current manipulators and enabled state.
            default:
                break;
        }
    }

    @Override
    public void beforeModeChange(RenderModeHolder.RenderMode prevMode, RenderModeHolder.RenderMode newMode) {
        // On the first entry into viewer mode enabled2 is still false, so this reset does nothing
        // until activate has run once.
        if (newMode == RenderModeHolder.RenderMode.RENDER_MODE_VIEWER)
            this.resetView(true);
    }

    /**
     * The remaining listener callbacks are intentionally empty.
     */
    @Override
    public void afterModeChange(RenderModeHolder.RenderMode prevMode, RenderModeHolder.RenderMode newMode) {
    }

    @Override
    public void onSceneChanged() {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onFocusChanged() {
    }

    @Override
    public void init() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void resize(int width, int height) {
    }
}
