/*
 * Keeps three independent tables over ControllerPlacement, each filled once in the static block
 * when the class first initializes. Every table is sized to the full constant count, so any
 * placement's ordinal is a valid index, and placements a table does not list read 0 there. A
 * caller picks the table that matches its own switch and reads table[placement.ordinal()].
 */
package app.catalog.controller;

import app.fields.switches.BaseController.ControllerPlacement;

/** Case indexes for switches over catalog display locations, looked up by ordinal. */
public final class CatalogLocationMap {
    /**
     * Numbering starts at 1 so that 0 is left for placements that have no case.
     */
    public static final int[] CATALOG_LOCATION = new int[ControllerPlacement.values().length];
    public static final int[] VISUALIZATION_LOCATION;
    public static final int[] NAVIGATION_LOCATION;

    static {
        CATALOG_LOCATION[ControllerPlacement.CATALOG_IN_ACTIVITY.ordinal()] = 1;
        CATALOG_LOCATION[ControllerPlacement.CATALOG_IN_DRAWER.ordinal()] = 2;
        // Case numbers belong to one table only: CATALOG_IN_VISUALIZATION reads 3 here, 2 in
        // VISUALIZATION_LOCATION and 5 in NAVIGATION_LOCATION, so a number must never be carried
        // from one table to another.
        CATALOG_LOCATION[ControllerPlacement.CATALOG_IN_VISUALIZATION.ordinal()] = 3;
        CATALOG_LOCATION[ControllerPlacement.CATALOG_DATASHEET_IN_VISUALIZATION.ordinal()] = 4;
        CATALOG_LOCATION[ControllerPlacement.CATALOG_REPLACEMENT_IN_VISUALIZATION.ordinal()] = 5;
        CATALOG_LOCATION[ControllerPlacement.CATALOG_SEARCH_IN_DRAWER.ordinal()] = 6;
        VISUALIZATION_LOCATION = new int[ControllerPlacement.values().length];
        VISUALIZATION_LOCATION[ControllerPlacement.BOOKMARKS_IN_VISUALIZATION.ordinal()] = 1;
        VISUALIZATION_LOCATION[ControllerPlacement.CATALOG_IN_VISUALIZATION.ordinal()] = 2;
        VISUALIZATION_LOCATION[ControllerPlacement.COLLECTION_IN_VISUALIZATION.ordinal()] = 3;
        VISUALIZATION_LOCATION[ControllerPlacement.CATALOG_DATASHEET_IN_VISUALIZATION.ordinal()] = 4;
        VISUALIZATION_LOCATION[ControllerPlacement.CATALOG_REPLACEMENT_IN_VISUALIZATION.ordinal()] = 5;
        // This table numbers ten placements from 1 to 10, and any placement outside them reads 0.
        NAVIGATION_LOCATION = new int[ControllerPlacement.values().length];
        NAVIGATION_LOCATION[ControllerPlacement.CATALOG_IN_DRAWER.ordinal()] = 1;
        NAVIGATION_LOCATION[ControllerPlacement.CATALOG_SEARCH_IN_DRAWER.ordinal()] = 2;
        NAVIGATION_LOCATION[ControllerPlacement.BOOKMARKS_IN_VISUALIZATION.ordinal()] = 3;
        NAVIGATION_LOCATION[ControllerPlacement.CATALOG_DATASHEET_IN_VISUALIZATION.ordinal()] = 4;
        NAVIGATION_LOCATION[ControllerPlacement.CATALOG_IN_VISUALIZATION.ordinal()] = 5;
        NAVIGATION_LOCATION[ControllerPlacement.CATALOG_REPLACEMENT_IN_VISUALIZATION.ordinal()] = 6;
        NAVIGATION_LOCATION[ControllerPlacement.COLLECTION_IN_VISUALIZATION.ordinal()] = 7;
        NAVIGATION_LOCATION[ControllerPlacement.CATALOG_IN_HOME_PRIMARY.ordinal()] = 8;
        NAVIGATION_LOCATION[ControllerPlacement.CATALOG_IN_HOME_SECONDARY.ordinal()] = 9;
        NAVIGATION_LOCATION[ControllerPlacement.CATALOG_IN_ACTIVITY.ordinal()] = 10;
    }
}
