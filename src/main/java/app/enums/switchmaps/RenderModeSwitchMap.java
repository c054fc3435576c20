package app.enums.switchmaps;

import app.ar.camera.RenderModeHolder;

/**
 * Ordinal lookup table used by switch statements over render modes.
 */
public final class RenderModeSwitchMap {
    public static final int[] SWITCH_MAP_RENDER_MODE = new int[RenderModeHolder.RenderMode.values().length];

    static {
        // Only AR (1) and FREEZE (2) are mapped. Any other render mode reads as 0 and falls to the
        // default branch.
        SWITCH_MAP_RENDER_MODE[RenderModeHolder.RenderMode.RENDER_MODE_AR.ordinal()] = 1;
        SWITCH_MAP_RENDER_MODE[RenderModeHolder.RenderMode.RENDER_MODE_FREEZE.ordinal()] = 2;
    }
}
