package app.catalog.callbacks;

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;

// Ordinal lookup table for switches over catalog item types.
public final class CatalogChildrenSwitchMap {
    /**
     * This table lists fifteen item types, the most of any table here. Lookups depend on ordinals
     * read when the class initializes, so reordering the enum constants keeps the mapping correct.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType = new int[CatalogItem.Kind.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.DIRECT_CHILDREN.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.ALL_CHILDREN.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.BOOKMARKS.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.CATALOGS.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.CATALOGS_FOR_SEARCH.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.SPRINGBOARD.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.COLLECTION.ordinal()] = 7;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.COLLECTION_FOR_REPLACEMENT.ordinal()] = 8;
        // Case numbers follow the order of these assignments, not enum order. For example,
        // CONTACT_FORM is 9 whatever its ordinal is.
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.CONTACT_FORM.ordinal()] = 9;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.DATASHEET.ordinal()] = 10;
        // Each OPTISSIME variant gets its own case (12 and 14) next to its base type (11 and 13),
        // so the two can be handled differently.
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.PARAMETRIC_DIMENSIONS.ordinal()] = 11;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.PARAMETRIC_DIMENSIONS_OPTISSIME.ordinal()] = 12;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.PARAMETRIC_ITEM_COUNT.ordinal()] = 13;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.PARAMETRIC_ITEM_COUNT_OPTISSIME.ordinal()] = 14;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.SEARCH_RESULTS.ordinal()] = 15;
    }
}
