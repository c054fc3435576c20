package render.shader.texture.util;

import app.render.ScreenMetrics;

/**
 * The engine's shared services, reached by the engine code under this name: the current screen
 * metrics.
 */
public final class Closeables
{
    private static final ScreenMetrics SCREEN = new ScreenMetrics();

    private Closeables()
    {
    }

    /** The screen metrics, brought up to date. */
    public static ScreenMetrics getScreenMetrics()
    {
        SCREEN.update();
        return SCREEN;
    }
}
