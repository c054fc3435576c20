package app.catalog.callbacks;

import app.catalog.navigation.CatalogController.DisplayMode;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;

// Ordinal lookup tables for switches over panel locations and catalog item types.
public final class NavigationSwitchMaps {
    /**
     * Indexed by ordinal and sized from values().length, so a constant added to PanelLocation
     * later gets a slot holding 0 rather than causing an out-of-bounds lookup.
     */
    public static final int[] $SwitchMap$app$runtime$navigation$panel$PanelLocation = new int[DisplayMode.values().length];
    /**
     * Assigned in the static block, so it is filled before any code reads it.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType;

    static {
        // Values 1 to 3 are the case numbers a switch branches on. Constants not listed here, such
        // as HOME, stay 0 and fall to the default branch.
        $SwitchMap$app$runtime$navigation$panel$PanelLocation[DisplayMode.DRAWER.ordinal()] = 1;
        $SwitchMap$app$runtime$navigation$panel$PanelLocation[DisplayMode.VISUALIZATION.ordinal()] = 2;
        $SwitchMap$app$runtime$navigation$panel$PanelLocation[DisplayMode.FULLSCREEN.ordinal()] = 3;
        // Only six item types get a nonzero entry. Any other type, such as SPRINGBOARD or
        // DATASHEET, maps to 0 and reaches the default branch.
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType = new int[CatalogItem.Kind.values().length];
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.ALL_CHILDREN.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.BOOKMARKS.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.COLLECTION.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.COLLECTION_FOR_REPLACEMENT.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.SEARCH_RESULTS.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.DIRECT_CHILDREN.ordinal()] = 6;
    }
}
