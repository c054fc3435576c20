/*
 * Turns raw sensor samples into gravity and gyroscope vectors expressed in display axes. attach
 * builds a provider through a Transformer, with this object as its sink, and registers every
 * listener the resulting SensorHub created; detach undoes that. Each sample then arrives through
 * onSensorSample. That method negates the sample, low-pass filters accelerometer data first, and
 * stores the SensorHub's rotated result in gravity or gyroscope for readers such as getGravity.
 */
package app.sensors;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.math.vector.vec3.Vector32;
import org.ejml.simple.SimpleMatrix;

/**
 * Receives sensor samples and keeps the latest gravity and gyroscope vectors in display coordinates.
 */
public class OrientationTracker implements SensorSink {

    // Provider of the sensor listeners, and low-pass filter state for the accelerometer
    public SensorProvider provider;
    public final Vector32 gravityFilter = new Vector32(0.0F);

    /**
     * Creates a value of type T from a value of type F.
     *
     * @param <F> input type
     * @param <T> result type
     */
    public interface Transformer<F, T> {
        T apply(F from);
    }

    /**
     * Detaching first means a second attach never leaves the earlier listeners registered. The
     * provider must be a SensorHub, because the cast fails for any other type.
     */
    public final void attach(Transformer<SensorSink, SensorProvider> transformer) {
        detach();
        provider = transformer.apply(this);
        for (SensorListener sensorListener : ((SensorHub) provider).sensorListeners) {
            for (Sensor sensor : sensorListener.sensors)
                sensorListener.sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public final void detach() {
        if (provider != null) {
            SensorHub residence = (SensorHub) provider;
            for (SensorListener sensorListener : residence.sensorListeners) {
                for (Sensor sensor : sensorListener.sensors)
                    sensorListener.sensorManager.unregisterListener(sensorListener, sensor);
            }
            // Clearing the sink makes listeners drop any later events. Clearing the activity makes
            // toDisplayVector return zero vectors from then on.
            residence.setSink(null);
            residence.activity = null;
            provider = null;
        }
    }

    /**
     * Each sample replaces these fields with a new matrix, so a reference taken earlier from
     * getGravity keeps the older value.
     */
    public SimpleMatrix gravity = new SimpleMatrix(3, 1);
    public SimpleMatrix gyroscope = new SimpleMatrix(3, 1);

    public void onSensorSample(long nanotime, SensorType type, float x, float y, float z) {
        switch (type) {

            case ACCELEROMETER: {
                // The filter keeps 80% of the previous value and takes 20% of the new sample. For
                // example, from 0, two samples of 10 give 2.0 and then 3.6, so sudden movement is
                // damped while the slowly changing part remains.
                final float FILTER_COEFFICIENT = 1.0f - 0.8f;
                final float ONE_MINUS_COEFFICIENT_FACTOR = 1.0f - FILTER_COEFFICIENT;

                gravityFilter.x = FILTER_COEFFICIENT * x + ONE_MINUS_COEFFICIENT_FACTOR * gravityFilter.x;
                gravityFilter.y = FILTER_COEFFICIENT * y + ONE_MINUS_COEFFICIENT_FACTOR * gravityFilter.y;
                gravityFilter.z = FILTER_COEFFICIENT * z + ONE_MINUS_COEFFICIENT_FACTOR * gravityFilter.z;

                x = -gravityFilter.x;
                y = -gravityFilter.y;
                z = -gravityFilter.z;

                gravity = ((SensorHub) provider).toDisplayVector(x, y, z);

            }
            break;
            case GYROSCOPE:
                gyroscope = ((SensorHub) provider).toDisplayVector(-x, -y, -z);
                break;
            case GRAVITY:
                gravity = ((SensorHub) provider).toDisplayVector(-x, -y, -z);
                break;
            default:
                throw new IllegalArgumentException("Unsuported sensor type : " + type);
        }
    }

    public final SimpleMatrix getGravity() {
        return gravity;
    }
}
