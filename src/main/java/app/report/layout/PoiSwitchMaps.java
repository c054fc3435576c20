/*
 * Maps enum ordinals to fixed case numbers: CONFIG_POI 1, INFO_POI 2, ADD_ACCESSORY 1, CONFIG 2
 * and SHADE 3, with every other constant left at 0. Each entry is set in its own try, so a
 * constant missing at run time raises NoSuchFieldError, which is ignored and leaves that entry 0.
 */
package app.report.layout;

import app.scene.objects.BasePoint;
import app.scene.objects.ConfigPoint;

public class PoiSwitchMaps {
    public static final int[] POI_TYPE_SWITCH_MAP = new int[BasePoint.PoiType.values().length];
    public static final int[] CONFIG_POINT_STATE_SWITCH_MAP;

    static {
        try {
            POI_TYPE_SWITCH_MAP[BasePoint.PoiType.CONFIG_POI.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            POI_TYPE_SWITCH_MAP[BasePoint.PoiType.INFO_POI.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        CONFIG_POINT_STATE_SWITCH_MAP = new int[ConfigPoint.ConfigPointState.values().length];
        try {
            CONFIG_POINT_STATE_SWITCH_MAP[ConfigPoint.ConfigPointState.ADD_ACCESSORY.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            CONFIG_POINT_STATE_SWITCH_MAP[ConfigPoint.ConfigPointState.CONFIG.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            CONFIG_POINT_STATE_SWITCH_MAP[ConfigPoint.ConfigPointState.SHADE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
