package app.catalog.callbacks;

import app.fields.switches.BaseController.ControllerPlacement;
import app.catalog.navigation.CatalogSection;

// Ordinal lookup tables for switches over app features and catalog sources.
public final class MultiCatalogSwitchMaps {
    /**
     * Only MULTI_CATALOG_DATASHEET_IN_VISUALIZATION is nonzero, so every other feature takes the
     * default branch.
     */
    public static final int[] $SwitchMap$app$runtime$config$AppFeature = new int[ControllerPlacement.values().length];
    /**
     * This table is separate from the one above. It covers the two other visualization features as
     * cases 1 and 2.
     */
    public static final int[] $SwitchMap$app$runtime$config$AppFeature$;
    public static final int[] $SwitchMap$app$runtime$navigation$CatalogSource;

    static {
        $SwitchMap$app$runtime$config$AppFeature[ControllerPlacement.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION.ordinal()] = 1;
        $SwitchMap$app$runtime$config$AppFeature$ = new int[ControllerPlacement.values().length];
        $SwitchMap$app$runtime$config$AppFeature$[ControllerPlacement.MULTI_CATALOG_IN_VISUALIZATION.ordinal()] = 1;
        $SwitchMap$app$runtime$config$AppFeature$[ControllerPlacement.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION.ordinal()] = 2;
        // BOOKMARKS, CATALOG and COLLECTION map to 1 to 3. Sources added later read 0.
        $SwitchMap$app$runtime$navigation$CatalogSource = new int[CatalogSection.values().length];
        $SwitchMap$app$runtime$navigation$CatalogSource[CatalogSection.BOOKMARKS.ordinal()] = 1;
        $SwitchMap$app$runtime$navigation$CatalogSource[CatalogSection.CATALOG.ordinal()] = 2;
        $SwitchMap$app$runtime$navigation$CatalogSource[CatalogSection.COLLECTION.ordinal()] = 3;
    }
}
