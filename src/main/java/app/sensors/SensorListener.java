/*
 * Bridges one Android sensor to the tracker: each delivered event is tagged with its receive time,
 * mapped to a SensorType and passed to the sink.
 */
package app.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for updates of one sensor type and forwards accelerometer, gyroscope and gravity
 * samples to the sink.
 */
public class SensorListener implements SensorEventListener {
    public SensorSink sink;
    public final List<Sensor> sensors;
    public final SensorManager sensorManager;

    public SensorListener(SensorManager sensorManager, int sensor_type) {
        sensors = new ArrayList<>();
        this.sensorManager = sensorManager;
        // getDefaultSensor returns null when the device lacks the type, which is why SensorHub
        // only keeps types it found on the device.
        sensors.add(sensorManager.getDefaultSensor(sensor_type));
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void onSensorChanged(SensorEvent event) {
        // The time is System.nanoTime at delivery, not the event's own timestamp.
        long time = System.nanoTime();
        // A null sink, as set by detach, drops the event, and other sensor types are ignored. The
        // sink must be an OrientationTracker for the cast to succeed.
        if (sink != null) {
            int type = event.sensor.getType();
            SensorSink.SensorType t = null;
            switch (type) {
                case Sensor.TYPE_ACCELEROMETER:
                    t = SensorSink.SensorType.ACCELEROMETER;
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    t = SensorSink.SensorType.GYROSCOPE;
                    break;
                case Sensor.TYPE_GRAVITY:
                    t = SensorSink.SensorType.GRAVITY;
                    break;
            }
            if (t != null)
                ((OrientationTracker) sink).onSensorSample(time, t, event.values[0], event.values[1], event.values[2]);
        }
    }

}
