package app.ar.tracking;

/**
 * Owner of an {@link ArTracker}; the tracker casts it to the scene controller that implements it.
 */
public interface RenderHook {
    /** Updates the detected plane once per frame. */
    void updatePlane();
}
