/*
 * Shared Color2 instances created once in the static block, some from packed ARGB ints and some
 * from channel values in alpha, red, green, blue order.
 */
package app.math.vector.vec4;

public final class Colors {
    /**
     * Color2 fields are public, so changing one of these instances changes it for every user.
     */
    public static final Color2 BLUE = new Color2(-16776961);
    public static final Color2 CLEAR;
    public static final Color2 TRANSPARENT_BLUE;
    public static final Color2 TRANSPARENT_CYAN;
    public static final Color2 TRANSPARENT_MAGENTA;
    public static final Color2 WHITE;

    static {
        Float valueOf = Float.valueOf(0.0f);
        CLEAR = new Color2(valueOf, valueOf, valueOf, valueOf);
        Float valueOf2 = Float.valueOf(1.0f);
        // Because alpha comes first, this gives alpha 0, red 0, green 0 and blue 1.
        TRANSPARENT_BLUE = new Color2(valueOf, valueOf, valueOf, valueOf2);
        WHITE = new Color2(valueOf2, valueOf2, valueOf2, valueOf2);
        Float valueOf3 = Float.valueOf(0.5f);
        Color2 color2 = new Color2(valueOf3, valueOf3, valueOf3, valueOf2);
        Color2 color22 = new Color2(-1306385665);
        TRANSPARENT_MAGENTA = new Color2(16711935);
        TRANSPARENT_CYAN = new Color2(valueOf, valueOf, valueOf2, valueOf2);
    }
}
