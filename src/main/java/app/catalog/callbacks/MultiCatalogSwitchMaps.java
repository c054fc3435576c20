/*
 * Fills three ordinal-indexed tables once, at class initialization. Two are keyed by
 * ControllerPlacement and one by CatalogSection.
 */
package app.catalog.callbacks;

import app.fields.switches.BaseController.ControllerPlacement;
import app.catalog.navigation.CatalogSection;

// Ordinal lookup tables for switches over app features and catalog sources.
public final class MultiCatalogSwitchMaps {
    public static final int[] SWITCH_MAP_APP_FEATURE = new int[ControllerPlacement.values().length];
    public static final int[] SWITCH_MAP_APP_FEATURE_2;
    public static final int[] SWITCH_MAP_CATALOG_SOURCE;

    static {
        // Only MULTI_CATALOG_DATASHEET_IN_VISUALIZATION is marked in this table, so every other
        // placement reads 0 from this array.
        SWITCH_MAP_APP_FEATURE[ControllerPlacement.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION.ordinal()] = 1;
        // The second placement table has its own labels: MULTI_CATALOG_IN_VISUALIZATION reads 1
        // and MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION reads 2. The datasheet placement reads 0
        // here.
        SWITCH_MAP_APP_FEATURE_2 = new int[ControllerPlacement.values().length];
        SWITCH_MAP_APP_FEATURE_2[ControllerPlacement.MULTI_CATALOG_IN_VISUALIZATION.ordinal()] = 1;
        SWITCH_MAP_APP_FEATURE_2[ControllerPlacement.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION.ordinal()] = 2;
        SWITCH_MAP_CATALOG_SOURCE = new int[CatalogSection.values().length];
        SWITCH_MAP_CATALOG_SOURCE[CatalogSection.BOOKMARKS.ordinal()] = 1;
        SWITCH_MAP_CATALOG_SOURCE[CatalogSection.CATALOG.ordinal()] = 2;
        SWITCH_MAP_CATALOG_SOURCE[CatalogSection.COLLECTION.ordinal()] = 3;
    }
}
