/*
 * Holds an owner and a stats provider for an overlay. The InputAdapter base returns false for
 * every event, so the overlay consumes no input. remove only sets removed, and nothing here clears
 * it.
 */
package app.render.overlay;

import com.badlogic.gdx.InputAdapter;

/**
 * Debug overlay with the statistics of a provider (the AR tracker's state); it joins the input
 * handling in debug builds and is removed when the scene is disposed.
 */
public class StatsOverlay extends InputAdapter {

    public final Object parent;
    public final StatsProvider provider;
    public boolean removed;

    public StatsOverlay(Object parent, StatsProvider provider) {
        this.parent = parent;
        this.provider = provider;
    }

    public void remove() {
        this.removed = true;
    }

    /** Source of the text lines shown by the overlay. */
    public interface StatsProvider {
        String getStats();
    }
}
