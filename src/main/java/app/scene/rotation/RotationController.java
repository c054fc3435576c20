/*
 * Links render-mode changes and captured frames to a TouchRotator. Entering the Y-up edition mode
 * from the freeze or white page viewer mode turns touch rotation on and computes its two rotation
 * axes, and moving to any other mode turns it off. Each added frame copies its pose into the
 * rotator's corners. handler must be assigned before any callback arrives, and every callback
 * dereferences it, so none may arrive after dispose.
 */
package app.scene.rotation;

import com.badlogic.gdx.utils.Disposable;

import app.tracking.config.TrackingListener;
import app.render.scene.CameraAdapter;
import app.background.FrameListener;
import app.capture.CaptureResult;
import app.ar.camera.ModeChangeListener;
import app.ar.camera.RenderModeHolder;
import app.math.vector.vec3.Vector32;

public class RotationController implements ModeChangeListener, FrameListener, Disposable {
    public TouchRotator handler;

    @Override
    public void onModeChange(RenderModeHolder.RenderMode renderModeFrom, RenderModeHolder.RenderMode renderModeTo, TrackingListener trackingListener) {
        if ((renderModeFrom == RenderModeHolder.RenderMode.RENDER_MODE_FREEZE || renderModeFrom == RenderModeHolder.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) && renderModeTo == RenderModeHolder.RenderMode.RENDER_MODE_Y_UP_EDITION) {
            this.handler.active = true;
            this.handler.overlay.show();
            // horizontal rotation axes derived from the current view direction
            Vector32 direction = ((CameraAdapter) this.handler.scene.perspectiveCamera).getDirection();
            // Zeroing y keeps axisX horizontal. axisX is copied before the cross product with unit
            // Y is applied to direction, and axisY copies the result, so the two axes are separate
            // objects.
            direction.y = 0.0F;
            direction.normalize();
            this.handler.axisX = new Vector32(direction);
            direction.cross(Vector32.UNIT_Y.copy());
            this.handler.axisY = new Vector32(direction);
        }

        // Any target other than Y-up edition resets the rotator, even if it was never active; a
        // change from Y-up to Y-up does nothing.
        if (renderModeTo != RenderModeHolder.RenderMode.RENDER_MODE_Y_UP_EDITION) {
            this.handler.onLeave();
        }

    }

    @Override
    public void beforeModeChange(RenderModeHolder.RenderMode renderModeFrom, RenderModeHolder.RenderMode renderModeTo) {
    }

    @Override
    public void afterModeChange(RenderModeHolder.RenderMode renderModeFrom, RenderModeHolder.RenderMode renderModeTo) {
    }

    @Override
    public void onFrameAdded(CaptureResult frame) {
        this.handler.corners.position.set(frame.position.x, frame.position.y, frame.position.z);
        this.handler.corners.direction.set(frame.direction.x, frame.direction.y, frame.direction.z);
        this.handler.corners.up.set(frame.up.x, frame.up.y, frame.up.z);
    }

    @Override
    public void onFrameRemoved(CaptureResult frame) {
    }

    @Override
    public void dispose() {
        this.handler = null;
    }
}
