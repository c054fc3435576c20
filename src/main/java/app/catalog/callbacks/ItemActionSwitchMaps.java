package app.catalog.callbacks;

import app.catalog.navigation.CatalogController.DisplayMode;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;

// Ordinal lookup tables for switches over panel locations and catalog item actions.
public final class ItemActionSwitchMaps {
    /**
     * Unlike the table in NavigationSwitchMaps, this one also gives HOME a case number (4).
     */
    public static final int[] $SwitchMap$app$runtime$navigation$panel$PanelLocation = new int[DisplayMode.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$Action;

    static {
        $SwitchMap$app$runtime$navigation$panel$PanelLocation[DisplayMode.DRAWER.ordinal()] = 1;
        $SwitchMap$app$runtime$navigation$panel$PanelLocation[DisplayMode.VISUALIZATION.ordinal()] = 2;
        $SwitchMap$app$runtime$navigation$panel$PanelLocation[DisplayMode.FULLSCREEN.ordinal()] = 3;
        $SwitchMap$app$runtime$navigation$panel$PanelLocation[DisplayMode.HOME.ordinal()] = 4;
        // Only ADD_TO_CART, DISPLAY_CATEGORY and VISUALIZE get cases 1 to 3. Any other action maps
        // to 0.
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$Action = new int[CatalogItem.Action.values().length];
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$Action[CatalogItem.Action.ADD_TO_CART.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$Action[CatalogItem.Action.DISPLAY_CATEGORY.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$Action[CatalogItem.Action.VISUALIZE.ordinal()] = 3;
    }
}
