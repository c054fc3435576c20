package app.tracking.config;

/**
 * The AR tracking session that the 3D engine's tracker follows.
 */
public interface ArSession {
}
