/*
 * Checks that SensorHub.toDisplayVector turns a device sensor sample into screen axes by the
 * display's current rotation. With ROTATION_0 the axes are kept; with ROTATION_90, (x, y, z)
 * becomes (-y, x, z). The Robolectric device has no such sensors, so the conversion is tested on a
 * hub with no listener.
 */
package app.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Surface;

import org.ejml.simple.SimpleMatrix;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Device sensor samples are turned to the axes of the screen as it is held.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorHubTest {

    @Test
    public void gravityFollowsTheDisplayRotation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument is null.
        SensorHub hub = new SensorHub(activity, null, SensorSink.SensorType.GRAVITY);
        // a device without gravity, gyroscope or accelerometer gets no listener
        assertTrue(hub.sensorListeners.isEmpty());

        // The default display rotation is 0, so the sample comes back unchanged.
        SimpleMatrix upright = hub.toDisplayVector(1f, 2f, 3f);
        assertEquals(1.0, upright.get(0), 1e-6);
        assertEquals(2.0, upright.get(1), 1e-6);
        assertEquals(3.0, upright.get(2), 1e-6);

        // The same hub is used after the change, so toDisplayVector must read the rotation on each
        // call.
        Shadows.shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // A quarter turn about z: (1, 2, 3) becomes (-2, 1, 3), with z untouched.
        SimpleMatrix landscape = hub.toDisplayVector(1f, 2f, 3f);
        assertEquals(-2.0, landscape.get(0), 1e-6);
        assertEquals(1.0, landscape.get(1), 1e-6);
        assertEquals(3.0, landscape.get(2), 1e-6);
    }
}
