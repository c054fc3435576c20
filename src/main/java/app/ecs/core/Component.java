package app.ecs.core;

/**
 * Component held by a {@link ComponentManager}, which disposes it when it is removed.
 */

public interface Component {
    /**
     * Called by the owning manager; order relative to the others is set outside this interface.
     */
    void onCreate();
    void onResume();
    void onPause();
    void dispose();
}
