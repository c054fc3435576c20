package app.mobile.client.ui.adapters;

import app.recap.RecapItem;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType;

/**
 * Tables de correspondance des {@code switch} sur {@code ConfigurationViewType}
 * et {@link CartRowType}.
 */
@SuppressWarnings("ALL")
public final class CartConfigurationSwitchMaps {
    /**
     * There are three tables over ConfigurationViewType in this class. The bare one numbers five
     * types, $ numbers eight, and $$ numbers four, each in its own order.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType = new int[ConfigurationViewType.values().length];
    /**
     * This is filled in the static block with CART_ITEM 1 and EMPTY 2. Other row types keep 0.
     */
    public static final int[] $SwitchMap$app$mobile$client$ui$model$cart$CartRowType;
    /**
     * This covers all eight listed types, including the three choosers. For example, ACCESSORY is
     * 4 here but 1 in the bare table and 1 in $$.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$;
    /**
     * The headers and items are numbered here, but FURNITURE and the choosers are not, so they
     * read 0.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$$;

    static {
        // The indices come from ordinal() and the values from the case order of one switch.
        // Changing a value breaks only the switch that reads this table.
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.ACCESSORY.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.SHADE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.ACCESSORY_HEADER.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.SHADE_HEADER.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.FURNITURE.ordinal()] = 5;
        $SwitchMap$app$mobile$client$ui$model$cart$CartRowType = new int[RecapItem.RecapItemType.values().length];
        $SwitchMap$app$mobile$client$ui$model$cart$CartRowType[RecapItem.RecapItemType.CART_ITEM.ordinal()] = 1;
        $SwitchMap$app$mobile$client$ui$model$cart$CartRowType[RecapItem.RecapItemType.EMPTY.ordinal()] = 2;
        // All three ConfigurationViewType arrays share the same length because each is sized from
        // values().
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$ = new int[ConfigurationViewType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$[ConfigurationViewType.ACCESSORY_HEADER.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$[ConfigurationViewType.FURNITURE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$[ConfigurationViewType.SHADE_HEADER.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$[ConfigurationViewType.ACCESSORY.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$[ConfigurationViewType.SHADE.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$[ConfigurationViewType.ACCESSORY_CHOOSER.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$[ConfigurationViewType.PRODUCT_CHOOSER.ordinal()] = 7;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$[ConfigurationViewType.SHADE_CATEGORY_CHOOSER.ordinal()] = 8;
        // This is the last table built. Before the static block finishes, the field is still null.
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$$ = new int[ConfigurationViewType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$$[ConfigurationViewType.ACCESSORY.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$$[ConfigurationViewType.ACCESSORY_HEADER.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$$[ConfigurationViewType.SHADE.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType$$[ConfigurationViewType.SHADE_HEADER.ordinal()] = 4;
    }
}
