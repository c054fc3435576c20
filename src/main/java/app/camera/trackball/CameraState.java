/*
 * Holds one camera pose as five vectors. The fields are final, so a pose is changed by setting the
 * vectors in place, and a new pose looks down -Z with +Y up until set.
 */
package app.camera.trackball;

import com.badlogic.gdx.math.Vector3;

/**
 * A snapshot of the trackball camera: where it stands, where it looks, its up vector, the point it
 * orbits and the point it aims at.
 */
public class CameraState {

    public final Vector3 position = new Vector3();
    public final Vector3 direction = new Vector3(0, 0, -1);
    public final Vector3 up = new Vector3(0, 1, 0);
    public final Vector3 pivot = new Vector3();
    public final Vector3 target = new Vector3();
}
