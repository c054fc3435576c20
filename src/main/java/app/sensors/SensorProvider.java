package app.sensors;

/**
 * A source of device sensor samples attached to an {@link OrientationTracker}.
 */
public interface SensorProvider {
}
