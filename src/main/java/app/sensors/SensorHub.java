/*
 * Chooses which Android sensors to listen to from what the device actually has, and creates one
 * unregistered SensorListener per chosen type. It also converts vectors from device axes to the
 * current display orientation. Registration is left to the caller: OrientationTracker registers
 * and unregisters the listeners it finds in sensorListeners, and clears the sink and activity on
 * detach.
 */
package app.sensors;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ejml.simple.SimpleMatrix;

/**
 * Provides listeners for Android's native sensors and maps sensor vectors to display coordinates.
 */
public class SensorHub implements SensorProvider {

    public final List<SensorListener> sensorListeners;
    public final Set<SensorSink.SensorType> enabledSensors;
    public Activity activity;

    public SensorHub(Activity activity, SensorSink obsSink, SensorSink.SensorType... senSensorTypes) {
        sensorListeners = new ArrayList<>();
        enabledSensors = new HashSet<>();

        // Asking for no sensor type throws, even though the set can still end up empty after the
        // device checks below.
        if (senSensorTypes.length == 0)
            throw new IllegalArgumentException("No need for a sensor provider if you don't want it to listen to sensors !");

        this.activity = activity;

        boolean simulateGravity = true;
        boolean simulateGyro = true;
        boolean simulateAccelerometer = true;
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Each flag starts true and is cleared when the device reports a sensor of that type, so
        // true means the hardware is absent.
        for (Sensor s : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            Log.i("Sensors", new StringBuilder().append(s.getName()).toString());
            switch (s.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    simulateAccelerometer = false;
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    simulateGyro = false;
                    break;
                case Sensor.TYPE_GRAVITY:
                    simulateGravity = false;
                    break;
            }
        }

        Collections.addAll(enabledSensors, senSensorTypes);

        // Gravity is derived from the accelerometer when no gravity sensor exists. This runs
        // before the accelerometer check, so a device lacking both ends with neither. Example:
        // requesting GRAVITY on a device with only an accelerometer leaves {ACCELEROMETER}, giving
        // one listener.
        if (simulateGravity) {
            enabledSensors.remove(SensorSink.SensorType.GRAVITY);
            enabledSensors.add(SensorSink.SensorType.ACCELEROMETER);
        }
        if (simulateGyro) {
            enabledSensors.remove(SensorSink.SensorType.GYROSCOPE);
        }
        if (simulateAccelerometer) {
            enabledSensors.remove(SensorSink.SensorType.ACCELEROMETER);
        }

        Log.i("Sensor Gravity", simulateGravity ? "is simulated" : "is available");

        // The set is a HashSet, so listeners are created in no defined order and a type requested
        // twice gets only one listener.
        for (SensorSink.SensorType sensorType : enabledSensors) {
            switch (sensorType) {
                case ACCELEROMETER:
                    sensorListeners.add(new SensorListener(sensorManager, Sensor.TYPE_ACCELEROMETER));
                    break;
                case GRAVITY:
                    sensorListeners.add(new SensorListener(sensorManager, Sensor.TYPE_GRAVITY));
                    break;
                case GYROSCOPE:
                    sensorListeners.add(new SensorListener(sensorManager, Sensor.TYPE_GYROSCOPE));
                    break;
                default:
                    throw new IllegalArgumentException("Unsuported sensor type : " + sensorType);
            }
        }
        setSink(obsSink);
    }

    public final void setSink(SensorSink sink) {
        for (SensorListener l : sensorListeners) {
            l.sink = sink;
        }
    }


    /**
     * Returns a new 3x1 column on each call; with no activity it stays all zeros. The x and y axes
     * are rotated against the display rotation and z is copied, so at ROTATION_90 a device vector
     * (1, 0, 5) becomes (0, 1, 5).
     */
    public SimpleMatrix toDisplayVector(float x, float y, float z) {
        SimpleMatrix g = new SimpleMatrix(3, 1);


        if (activity != null) {
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0: {
                    g.set(0, x);
                    g.set(1, y);
                }
                break;

                case Surface.ROTATION_90: {
                    g.set(0, -y);
                    g.set(1, x);
                }
                break;

                case Surface.ROTATION_180: {
                    g.set(0, -x);
                    g.set(1, -y);
                }
                break;

                case Surface.ROTATION_270: {
                    g.set(0, y);
                    g.set(1, -x);
                }
                break;
            }

            g.set(2, z);
        }
        return g;
    }
}
