/*
 * Turns a direction into a yaw between 0 and 360 degrees, read off its x and z only.
 */
package app.camera.trackball;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

/**
 * Angles of the orbiting camera around the centre of the framed objects; the yaw is the turn of a
 * direction about +Y from +Z, in degrees from 0 to 360.
 */
public final class OrbitAngles {

    private OrbitAngles() {
    }

    public static float yawOf(Vector3 direction) {
        // atan2 gives -180 to 180. A direction of (-1, 0, 0) gives -90, which is shifted to 270,
        // and (0, 0, -1) gives 180, which is kept as is.
        float yaw = MathUtils.atan2(direction.x, direction.z) * MathUtils.radiansToDegrees;
        return yaw < 0f ? yaw + 360f : yaw;
    }
}
