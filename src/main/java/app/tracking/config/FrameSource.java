package app.tracking.config;

/**
 * The source of the camera frames that a camera background draws (ActivityHost on the device).
 */
public interface FrameSource {
}
