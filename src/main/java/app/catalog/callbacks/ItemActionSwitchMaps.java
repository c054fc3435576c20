/*
 * Builds two independent tables at class initialization. One maps the DisplayMode panel locations
 * to 1 through 4, and the other maps CatalogItem.Action constants to 1 through 3.
 */
package app.catalog.callbacks;

import app.catalog.navigation.CatalogController.DisplayMode;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;

// Ordinal lookup tables for switches over panel locations and catalog item actions.
public final class ItemActionSwitchMaps {
    public static final int[] SWITCH_MAP_PANEL_LOCATION = new int[DisplayMode.values().length];
    public static final int[] SWITCH_MAP_ACTION;

    static {
        SWITCH_MAP_PANEL_LOCATION[DisplayMode.DRAWER.ordinal()] = 1;
        SWITCH_MAP_PANEL_LOCATION[DisplayMode.VISUALIZATION.ordinal()] = 2;
        SWITCH_MAP_PANEL_LOCATION[DisplayMode.FULLSCREEN.ordinal()] = 3;
        SWITCH_MAP_PANEL_LOCATION[DisplayMode.HOME.ordinal()] = 4;
        // This table is sized from Action.values(), not DisplayMode, so indexing it with an Action
        // ordinal stays in bounds. Any action not listed reads 0.
        SWITCH_MAP_ACTION = new int[CatalogItem.Action.values().length];
        SWITCH_MAP_ACTION[CatalogItem.Action.ADD_TO_CART.ordinal()] = 1;
        SWITCH_MAP_ACTION[CatalogItem.Action.DISPLAY_CATEGORY.ordinal()] = 2;
        SWITCH_MAP_ACTION[CatalogItem.Action.VISUALIZE.ordinal()] = 3;
    }
}
