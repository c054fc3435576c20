package app.tracking;

import app.sensors.OrientationTracker;
import app.sensors.SensorHub;
import app.sensors.SensorProvider;
import app.sensors.SensorSink;

/**
 * Creates a {@link SensorHub} listening to gravity for the activity of an {@link ActivityHost}.
 */
public class SensorProviderFactory implements OrientationTracker.Transformer<SensorSink, SensorProvider> {

    /**
     * Only its activity is read, at each apply call.
     */
    public final ActivityHost host;

    public SensorProviderFactory(ActivityHost camera) {
        this.host = camera;
    }

    @Override
    public SensorProvider apply(SensorSink listener) {
        // Asks only for gravity; SensorHub falls back to the accelerometer where no gravity sensor
        // exists.
        return new SensorHub(host.activity, listener,
                SensorSink.SensorType.GRAVITY
        );
    }
}
