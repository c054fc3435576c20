package render.shader.texture.util;

import app.render.ScreenMetrics;

import java.util.Arrays;

/**
 * The engine's shared helpers, reached by the engine code under this name: the current screen
 * metrics and the sort of vertex index arrays.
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

    /** Orders two values of a short array. */
    public interface ShortComparator
    {
        int compare(short first, short second);
    }

    /** Sorts the first count values of the array in the comparator's order; equal values keep their order. */
    public static void sort(short[] values, int count, ShortComparator comparator)
    {
        Short[] boxed = new Short[count];
        for (int i = 0; i < count; i++)
        {
            boxed[i] = values[i];
        }
        Arrays.sort(boxed, (first, second) -> comparator.compare(first, second));
        for (int i = 0; i < count; i++)
        {
            values[i] = boxed[i];
        }
    }
}
