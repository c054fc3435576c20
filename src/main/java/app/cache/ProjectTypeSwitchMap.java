/*
 * Turns CaptureHelper.ScreenshotOverlay and CaptureHelper.ScreenshotType constants into fixed case
 * numbers by ordinal. Overlays get 1 to 6 and the four automatic screenshot types get 1 to 4. Both
 * tables are filled in the static initializer, and unassigned constants read 0.
 */
package app.cache;

/**
 * Lookup tables from enum ordinals to switch case indices for {@link ProjectContent} enums.
 */
public final class ProjectTypeSwitchMap {
    /**
     * This table is indexed by ScreenshotOverlay ordinals, so look it up with an overlay constant.
     * NONE gets 6, the highest case number.
     */
    public static final int[] SWITCH_MAP_PROJECT_TYPE = new int[CaptureHelper.ScreenshotOverlay.values().length];
    public static final int[] SWITCH_MAP_AUTOMATIC_MODE;

    static {
        SWITCH_MAP_PROJECT_TYPE[CaptureHelper.ScreenshotOverlay.CUSTOMER_PROJECT.ordinal()] = 1;
        SWITCH_MAP_PROJECT_TYPE[CaptureHelper.ScreenshotOverlay.FURNITURES.ordinal()] = 2;
        SWITCH_MAP_PROJECT_TYPE[CaptureHelper.ScreenshotOverlay.FURNITURE_THEMES.ordinal()] = 3;
        SWITCH_MAP_PROJECT_TYPE[CaptureHelper.ScreenshotOverlay.SIMPLE_TEXT.ordinal()] = 4;
        SWITCH_MAP_PROJECT_TYPE[CaptureHelper.ScreenshotOverlay.SHADE_ORIENTED.ordinal()] = 5;
        SWITCH_MAP_PROJECT_TYPE[CaptureHelper.ScreenshotOverlay.NONE.ordinal()] = 6;
        // The array is sized from ScreenshotType.values().length. Only the four automatic types
        // are numbered here, so any other ScreenshotType reads 0.
        SWITCH_MAP_AUTOMATIC_MODE = new int[CaptureHelper.ScreenshotType.values().length];
        SWITCH_MAP_AUTOMATIC_MODE[CaptureHelper.ScreenshotType.AUTOMATIC_ACCESSORY.ordinal()] = 1;
        SWITCH_MAP_AUTOMATIC_MODE[CaptureHelper.ScreenshotType.AUTOMATIC_CONFIGURATION.ordinal()] = 2;
        SWITCH_MAP_AUTOMATIC_MODE[CaptureHelper.ScreenshotType.AUTOMATIC_FURNITURE.ordinal()] = 3;
        SWITCH_MAP_AUTOMATIC_MODE[CaptureHelper.ScreenshotType.AUTOMATIC_THEME.ordinal()] = 4;
    }
}
