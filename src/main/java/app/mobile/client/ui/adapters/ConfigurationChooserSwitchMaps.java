package app.mobile.client.ui.adapters;

import app.recap.RecapItem;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType;

/**
 * Tables de correspondance des {@code switch} sur {@code ConfigurationViewType}
 * et {@link CartRowType}.
 */
@SuppressWarnings("ALL")
public final class ConfigurationChooserSwitchMaps {
    /**
     * The table is sized to ConfigurationViewType.values().length, so every ordinal is in range.
     * Types not listed keep 0.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType = new int[ConfigurationViewType.values().length];
    /**
     * This holds only CART_ITEM. Every other CartRowType reads 0.
     */
    public static final int[] $SwitchMap$app$mobile$client$ui$model$cart$CartRowType;
    /**
     * The trailing $ separates this second table over the same enum from the first. It numbers the
     * same five types in a different order, so its case numbers must not be mixed with the first
     * table's.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$;

    static {
        // ACCESSORY is 1 here and in the $ table. SHADE is 4 here but 2 there, so each switch has
        // to read its own table.
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.ACCESSORY.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.ACCESSORY_CHOOSER.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.PRODUCT_CHOOSER.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.SHADE.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.SHADE_CATEGORY_CHOOSER.ordinal()] = 5;
        // The array length comes from RecapItem.RecapItemType.values(). A constant added there lands at 0
        // until an entry is written for it.
        $SwitchMap$app$mobile$client$ui$model$cart$CartRowType = new int[RecapItem.RecapItemType.values().length];
        $SwitchMap$app$mobile$client$ui$model$cart$CartRowType[RecapItem.RecapItemType.CART_ITEM.ordinal()] = 1;
        // A separate array over the same enum, filled independently. Writing to one table never
        // changes the other.
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$ = new int[ConfigurationViewType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$[ConfigurationViewType.ACCESSORY.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$[ConfigurationViewType.SHADE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$[ConfigurationViewType.ACCESSORY_CHOOSER.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$[ConfigurationViewType.PRODUCT_CHOOSER.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$[ConfigurationViewType.SHADE_CATEGORY_CHOOSER.ordinal()] = 5;
    }
}
