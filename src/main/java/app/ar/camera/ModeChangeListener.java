/*
 * Every callback has an empty default, so a listener implements only the rounds it needs; only the
 * middle round also receives a TrackingListener.
 */
package app.ar.camera;

import app.tracking.config.TrackingListener;

/**
 * Told of a render mode change in three rounds: before, during and after; the holder keeps the
 * old mode until all three rounds are done.
 */
public interface ModeChangeListener {

    default void beforeModeChange(RenderModeHolder.RenderMode from, RenderModeHolder.RenderMode to) {
    }

    default void onModeChange(RenderModeHolder.RenderMode from, RenderModeHolder.RenderMode to, TrackingListener listener) {
    }

    default void afterModeChange(RenderModeHolder.RenderMode from, RenderModeHolder.RenderMode to) {
    }
}
