/*
 * Holds one camera frame and its picture. The vectors are final and set in place, with a default
 * pose looking down -Z with +Y up and a zoom of 1.
 */
package app.capture;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector3;

import scene.texture.Texture2;

/**
 * A captured camera frame: where the camera stood and looked when it was taken, its zoom and
 * field of view, and the picture (as a pixmap, or as a texture once uploaded).
 */
public class CaptureResult {

    public final Vector3 position = new Vector3();
    public final Vector3 direction = new Vector3(0, 0, -1);
    public final Vector3 up = new Vector3(0, 1, 0);
    public final Vector3 target = new Vector3();
    public float zoom = 1f;
    public float fieldOfView;
    public Pixmap pixmap;
    public Texture2 texture;

    public CaptureResult() {
    }

    /** A copy of the camera values of another frame; the picture is not copied. */
    public CaptureResult(CaptureResult other) {
        // Only the pose, zoom and field of view are set. pixmap and texture stay null in the copy,
        // so a copy shares no picture with its source.
        position.set(other.position);
        direction.set(other.direction);
        up.set(other.up);
        target.set(other.target);
        zoom = other.zoom;
        fieldOfView = other.fieldOfView;
    }
}
