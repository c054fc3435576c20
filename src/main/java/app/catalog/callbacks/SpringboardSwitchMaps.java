package app.catalog.callbacks;

import app.catalog.navigation.CatalogController.DisplayMode;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;

// Ordinal lookup tables for switches over panel locations and catalog item types.
public final class SpringboardSwitchMaps {
    /**
     * The order differs from the other PanelLocation tables: HOME is 2 here and VISUALIZATION is
     * 3. Case numbers are local to each table and are never shared between them.
     */
    public static final int[] $SwitchMap$app$runtime$navigation$panel$PanelLocation = new int[DisplayMode.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType;

    static {
        $SwitchMap$app$runtime$navigation$panel$PanelLocation[DisplayMode.DRAWER.ordinal()] = 1;
        $SwitchMap$app$runtime$navigation$panel$PanelLocation[DisplayMode.HOME.ordinal()] = 2;
        $SwitchMap$app$runtime$navigation$panel$PanelLocation[DisplayMode.VISUALIZATION.ordinal()] = 3;
        $SwitchMap$app$runtime$navigation$panel$PanelLocation[DisplayMode.FULLSCREEN.ordinal()] = 4;
        // Only SPRINGBOARD and DIRECT_CHILDREN are handled. Every other item type reads 0.
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType = new int[CatalogItem.Kind.values().length];
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.SPRINGBOARD.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogItem$ItemType[CatalogItem.Kind.DIRECT_CHILDREN.ordinal()] = 2;
    }
}
