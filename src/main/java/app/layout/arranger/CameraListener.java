/*
 * Declares the 3D view's lifecycle callbacks with empty default bodies. An implementer overrides
 * only the stages it reacts to, and the host can call every callback on every listener.
 */
package app.layout.arranger;

/**
 * Lifecycle of the 3D view, passed on by the host to every part that takes part in it: created,
 * sized, shown, drawn each frame, paused and resumed with the app, and destroyed.
 */
public interface CameraListener {

    /**
     * Because each method has a default body, adding a callback here leaves existing implementers
     * compiling.
     */
    default void onCreate() {
    }

    default void init() {
    }

    default void resize(int width, int height) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onShow() {
    }

    default void update() {
    }

    default void onStateChanged(boolean active) {
    }

    default void onSceneChanged() {
    }

    default void onVisibilityChanged(boolean visible) {
    }

    default void onFocusChanged() {
    }

    default void onPreRender() {
    }

    default void render(boolean isCameraActive) {
    }

    default void onPostRender() {
    }

    default void onHide() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDismiss(boolean dismiss) {
    }

    default void flush() {
    }

    default void onReset() {
    }

    default void onDestroy() {
    }

    default void onDispose() {
    }
}
