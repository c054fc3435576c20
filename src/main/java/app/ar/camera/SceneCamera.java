package app.ar.camera;

import app.ecs.core.EngineRegistry;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

import app.ar.camera.RenderModeHolder;
import app.background.FrameListener;
import app.camera.trackball.CameraInputHandler;
import app.capture.CaptureResult;
import app.layout.arranger.CameraListener;
import app.math.vector.vec3.Vector32;
import app.render.pass2.RenderPass;
import app.render.scene.OrthographicPass;
import app.render.scene.PerspectivePass;
import render.shader.texture.util.Closeables;

/**
 * Holds the two cameras that are used for rendering:
 * - {@code orthoCamera} - an orthographic camera that covers the screen
 * - {@code perspectiveCamera} - the perspective camera of the 3D scene
 */
public class SceneCamera implements CameraListener, FrameListener {

    public PerspectivePass perspectiveCamera;
    /**
     * {@code maxBounds} is also the initial position of the perspective camera
     */
    public final Vector32 maxBounds;
    public final Vector32 minBounds;
    public OrthographicPass orthoCamera;
    public final RenderModeHolder modeSource;

    public SceneCamera(final RenderModeHolder source) {
        /*
        In the constructor we initialize the above objects
         */

        this.maxBounds = new Vector32(2000, 2000, 2000);
        this.minBounds = new Vector32(0);

        /*
        Initialize basic parameters
         */
        final float w = Closeables.getScreenMetrics().getWidth();
        final float h = Closeables.getScreenMetrics().getHeight();
        this.orthoCamera = (OrthographicPass) EngineRegistry.get(RenderPass.ForwardPass.class);
        this.orthoCamera.camera.setToOrtho(false);
        // Shifts the orthographic camera so the screen centre lands on the world origin; resize()
        // later calls setToOrtho with the new size, which replaces this placement.
        this.orthoCamera.camera.translate(-w / 2, -h / 2, 0);
        this.orthoCamera.camera.update();

        final float fov = (float) CameraInputHandler.computeFov(w, h);
        this.perspectiveCamera = (PerspectivePass) EngineRegistry.get(RenderPass.DeferredPass.class);
        // The camera starts at the far corner of the bounds, (2000, 2000, 2000), and is then aimed
        // at the origin, so the whole bounded volume is in front of it.
        this.perspectiveCamera.setPosition(this.maxBounds);
        this.perspectiveCamera.setFieldOfView(fov);
        this.perspectiveCamera.camera.viewportWidth = w;
        this.perspectiveCamera.camera.viewportHeight = h;
        this.perspectiveCamera.camera.lookAt(0, 0, 0);
        // near and far clipping planes
        this.perspectiveCamera.camera.near = 200;
        this.perspectiveCamera.camera.far = 50000;
        this.perspectiveCamera.camera.update();

        /*
        Register this instance as the camera provider of the {@link Referencer}
         */

        Referencer.getInstance().setCameraProvider(this);
        this.modeSource = source;
    }

    /**
     * Updates the position, direction, up vector and field of view of the perspective camera from
     * the newFrame data
     *
     * @param newFrame frame to read the camera state from
     */
    @Override
    public void onFrameAdded(final CaptureResult newFrame) {
        // Both frame callbacks do nothing until a perspective camera is set, and the frame fields
        // are read or written without any null check.
        if (this.perspectiveCamera != null) {
            this.perspectiveCamera.setPositionXyz(
                newFrame.position.x, newFrame.position.y, newFrame.position.z);
            this.perspectiveCamera.setDirection(
                newFrame.direction.x, newFrame.direction.y, newFrame.direction.z);
            this.perspectiveCamera.setUp(newFrame.up.x, newFrame.up.y, newFrame.up.z);
            // The field of view comes from the frame and not from the screen size, which is why
            // the tracked modes below keep it on resize.
            this.perspectiveCamera.setFieldOfView(newFrame.fieldOfView);
        }
    }

    /**
     * Writes the position, direction, up vector and field of view of the perspective camera into
     * the newFrame data
     *
     * @param newFrame frame to write the camera state to
     */
    @Override
    public void onFrameRemoved(final CaptureResult newFrame) {
        if (this.perspectiveCamera != null) {
            final Vector32 pos = this.perspectiveCamera.getPosition();
            final Vector32 dir = this.perspectiveCamera.getDirection();
            final Vector32 up = this.perspectiveCamera.getUp();
            newFrame.position.set(pos.x, pos.y, pos.z);
            newFrame.direction.set(dir.x, dir.y, dir.z);
            newFrame.up.set(up.x, up.y, up.z);
            // The frame's vectors are filled in place with the camera's component values rather
            // than pointing at the camera's own vectors.
            newFrame.fieldOfView = this.perspectiveCamera.camera.fieldOfView;
        }
    }

    /**
     * Update the matrices of both cameras
     */
    @Override
    public void update() {
        // Neither camera is checked for null here, unlike in the other callbacks.
        this.orthoCamera.camera.update();
        this.perspectiveCamera.camera.update();
    }

    /**
     * Resize Camera to fit new dimensions.
     *
     * @param width  new viewport width
     * @param height new viewport height
     */
    @Override
    public void resize(final int width, final int height) {
        // Comparison is done on the truncated viewport size, so a repeated call with the same
        // integer size leaves the perspective camera untouched.
        if (this.perspectiveCamera != null
            && (width != (int) this.perspectiveCamera.camera.viewportWidth
            || height != (int) this.perspectiveCamera.camera.viewportHeight)) {
            this.perspectiveCamera.camera.viewportWidth = width;
            this.perspectiveCamera.camera.viewportHeight = height;
            final RenderModeHolder.RenderMode cameraMode = this.modeSource.mode;
            // In these modes the field of view comes from captured or tracked frames, and
            // recomputing it from the screen size would overwrite that value.
            if (cameraMode == RenderModeHolder.RenderMode.RENDER_MODE_AR
                || cameraMode == RenderModeHolder.RenderMode.RENDER_MODE_CORNER_POINTER
                || cameraMode == RenderModeHolder.RenderMode.RENDER_MODE_FREEZE
                || cameraMode == RenderModeHolder.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
                // these modes keep their field of view
            } else {
                final float fov = (float) CameraInputHandler.computeFov(width, height);
                this.perspectiveCamera.setFieldOfView(fov);
            }
            this.perspectiveCamera.camera.update();
        }
        if (this.orthoCamera != null) {
            // The orthographic camera is reset on every call, even when the size has not changed.
            this.orthoCamera.camera.setToOrtho(false, width, height);
            this.orthoCamera.camera.update();
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStateChanged(final boolean active) {

    }

    @Override
    public void init() {

    }
}
