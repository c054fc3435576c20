/*
 * Maps three DisplayMode panel locations and six CatalogItem.Kind constants to small labels by
 * ordinal, filled once at class initialization.
 */
package app.catalog.callbacks;

import app.catalog.navigation.CatalogController.DisplayMode;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;

// Ordinal lookup tables for switches over panel locations and catalog item types.
public final class NavigationSwitchMaps {
    /**
     * HOME is not assigned, so its entry stays 0. In ItemActionSwitchMaps, by contrast, HOME reads
     * 4.
     */
    public static final int[] SWITCH_MAP_PANEL_LOCATION = new int[DisplayMode.values().length];
    public static final int[] SWITCH_MAP_ITEM_TYPE;

    static {
        SWITCH_MAP_PANEL_LOCATION[DisplayMode.DRAWER.ordinal()] = 1;
        SWITCH_MAP_PANEL_LOCATION[DisplayMode.VISUALIZATION.ordinal()] = 2;
        SWITCH_MAP_PANEL_LOCATION[DisplayMode.FULLSCREEN.ordinal()] = 3;
        SWITCH_MAP_ITEM_TYPE = new int[CatalogItem.Kind.values().length];
        // These labels differ from CatalogChildrenSwitchMap: ALL_CHILDREN reads 1 here but 2
        // there. A label only has meaning against the table it came from.
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.ALL_CHILDREN.ordinal()] = 1;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.BOOKMARKS.ordinal()] = 2;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.COLLECTION.ordinal()] = 3;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.COLLECTION_FOR_REPLACEMENT.ordinal()] = 4;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.SEARCH_RESULTS.ordinal()] = 5;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.DIRECT_CHILDREN.ordinal()] = 6;
    }
}
