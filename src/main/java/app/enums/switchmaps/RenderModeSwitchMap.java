package app.enums.switchmaps;

/**
 * Ordinal lookup table used by switch statements over render modes.
 */
public final class RenderModeSwitchMap {
    /**
     * Reaching values() through a null cast still works. In Java a static member accessed through
     * an expression uses only the expression's type, so no NullPointerException is thrown.
     */
    public static final int[] $SwitchMap$app$main$base$rendering$renderer$parameters$camera$mode$RenderMode = new int[((app.main.base.rendering.renderer.parameters.camera.mode.RenderMode) null).values().length];

    static {
        // Only AR (1) and FREEZE (2) are mapped. Any other render mode reads as 0 and falls to the
        // default branch.
        $SwitchMap$app$main$base$rendering$renderer$parameters$camera$mode$RenderMode[((app.main.base.rendering.renderer.parameters.camera.mode.RenderMode) null).RENDER_MODE_AR.ordinal()] = 1;
        $SwitchMap$app$main$base$rendering$renderer$parameters$camera$mode$RenderMode[((app.main.base.rendering.renderer.parameters.camera.mode.RenderMode) null).RENDER_MODE_FREEZE.ordinal()] = 2;
    }
}
