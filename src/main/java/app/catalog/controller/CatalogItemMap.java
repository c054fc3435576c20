/*
 * Translates CatalogItem kinds and actions into small case numbers. Each table is an int array
 * indexed by a constant's ordinal and filled once when the class initializes, so a switch reads
 * table[value.ordinal()] and branches on 1, 2 or 3.
 */
package app.catalog.controller;

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;

/** Case indexes for switches over catalog item parametric types and actions, looked up by ordinal. */
public final class CatalogItemMap {
    public static final int[] PARAMETRIC_TYPE = new int[CatalogItem.Kind.values().length];
    public static final int[] ITEM_ACTION;

    static {
        // The arrays are sized from values(), so every ordinal is in range, and any constant not
        // listed keeps Java's default 0.
        PARAMETRIC_TYPE[CatalogItem.Kind.PARAMETRIC_DIMENSIONS.ordinal()] = 1;
        PARAMETRIC_TYPE[CatalogItem.Kind.PARAMETRIC_DIMENSIONS_OPTISSIME.ordinal()] = 2;
        ITEM_ACTION = new int[CatalogItem.Action.values().length];
        ITEM_ACTION[CatalogItem.Action.ADD_TO_CART.ordinal()] = 1;
        ITEM_ACTION[CatalogItem.Action.DISPLAY_CATEGORY.ordinal()] = 2;
        ITEM_ACTION[CatalogItem.Action.VISUALIZE.ordinal()] = 3;
    }
}
