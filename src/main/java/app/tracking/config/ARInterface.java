package app.tracking.config;

/**
 * The AR engine the 3D renderer is given (ActivityHost on ARCore).
 */
public interface ARInterface {
}
