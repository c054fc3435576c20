/*
 * Gives each CatalogItem.Kind constant its own label from 1 to 15, so code can turn a kind into an
 * int by indexing with its ordinal. The table is filled once, when the class initializes, and is
 * read through the public array.
 */
package app.catalog.callbacks;

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;

// Ordinal lookup table for switches over catalog item types.
public final class CatalogChildrenSwitchMap {
    /**
     * The array is sized from Kind.values().length, so every ordinal is within bounds. Any kind
     * not assigned below keeps Java's default of 0.
     */
    public static final int[] SWITCH_MAP_ITEM_TYPE = new int[CatalogItem.Kind.values().length];

    static {
        // Labels follow the order of these assignments, not the enum's ordinal order. For example,
        // DIRECT_CHILDREN reads 1 wherever it sits in the enum.
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.DIRECT_CHILDREN.ordinal()] = 1;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.ALL_CHILDREN.ordinal()] = 2;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.BOOKMARKS.ordinal()] = 3;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.CATALOGS.ordinal()] = 4;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.CATALOGS_FOR_SEARCH.ordinal()] = 5;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.SPRINGBOARD.ordinal()] = 6;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.COLLECTION.ordinal()] = 7;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.COLLECTION_FOR_REPLACEMENT.ordinal()] = 8;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.CONTACT_FORM.ordinal()] = 9;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.DATASHEET.ordinal()] = 10;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.PARAMETRIC_DIMENSIONS.ordinal()] = 11;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.PARAMETRIC_DIMENSIONS_OPTISSIME.ordinal()] = 12;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.PARAMETRIC_ITEM_COUNT.ordinal()] = 13;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.PARAMETRIC_ITEM_COUNT_OPTISSIME.ordinal()] = 14;
        SWITCH_MAP_ITEM_TYPE[CatalogItem.Kind.SEARCH_RESULTS.ordinal()] = 15;
    }
}
