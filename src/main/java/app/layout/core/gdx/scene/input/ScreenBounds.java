/*
 * Shares one final rectangle across the app, so code changes its fields in place instead of
 * replacing it.
 */
package app.layout.core.gdx.scene.input;

import com.badlogic.gdx.math.Rectangle;

/**
 * The screen area of the 3D view, in pixels, updated when the view is resized.
 */
public final class ScreenBounds {

    public static final Rectangle rect = new Rectangle();

    private ScreenBounds() {
    }
}
