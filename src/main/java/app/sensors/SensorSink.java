package app.sensors;

/**
 * Implemented by receivers of sensor samples; the listener casts it to OrientationTracker.
 */
public interface SensorSink {

    /**
     * Sensor types passed to {@link OrientationTracker#onSensorSample(long, SensorType, float, float, float)}
     */
    enum SensorType {
        /**
         * Each value maps to one Android sensor type in SensorListener and SensorHub.
         */
        ACCELEROMETER, GRAVITY, GYROSCOPE
    }
}
