/*
 * Maps four DisplayMode locations and two CatalogItem.Kind constants to labels by ordinal, filled
 * once at class initialization.
 */
package app.catalog.callbacks;

import app.catalog.navigation.CatalogController.DisplayMode;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;

// Ordinal lookup tables for switches over panel locations and catalog item types.
public final class SpringboardSwitchMaps {
    public static final int[] SWITCH_MAP_PANEL_LOCATION = new int[DisplayMode.values().length];
    public static final int[] SWITCH_MAP_ITEM_TYPE;

    static {
        SWITCH_MAP_PANEL_LOCATION[DisplayMode.DRAWER.ordinal()] = 1;
        // HOME comes second here, so it reads 2 and VISUALIZATION reads 3. These labels differ
        // from the other panel-location tables.
        SWITCH_MAP_PANEL_LOCATION[DisplayMode.HOME.ordinal()] = 2;
        SWITCH_MAP_PANEL_LOCATION[DisplayMode.VISUALIZATION.ordinal()] = 3;
        SWITCH_MAP_PANEL_LOCATION[DisplayMode.FULLSCREEN.ordinal()] = 4;
        SWITCH_MAP_ITEM_TYPE = new int[CatalogItem.Kind.values().length];
        // Only SPRINGBOARD and DIRECT_CHILDREN get labels; every other kind reads 0.
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.SPRINGBOARD.ordinal()] = 1;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.DIRECT_CHILDREN.ordinal()] = 2;
    }
}
