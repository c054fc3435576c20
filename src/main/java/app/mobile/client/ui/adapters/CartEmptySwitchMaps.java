package app.mobile.client.ui.adapters;

import app.recap.RecapItem;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType;

/**
 * Tables de correspondance des {@code switch} sur {@code ConfigurationViewType}
 * et {@link CartRowType}.
 */
@SuppressWarnings("ALL")
public final class CartEmptySwitchMaps {
    /**
     * Five types are numbered here, with ACCESSORY_HEADER first as 1. The same types carry
     * different numbers in CartConfigurationSwitchMaps.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType = new int[ConfigurationViewType.values().length];
    /**
     * This holds only EMPTY, numbered 1. CART_ITEM and any other row type read 0 here, while
     * CartConfigurationSwitchMaps gives CART_ITEM 1.
     */
    public static final int[] $SwitchMap$app$mobile$client$ui$model$cart$CartRowType;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.ACCESSORY_HEADER.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.ACCESSORY.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.SHADE.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.FURNITURE.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.SHADE_HEADER.ordinal()] = 5;
        // The array is created before its single entry is written. The final field gets its only
        // assignment in this block.
        $SwitchMap$app$mobile$client$ui$model$cart$CartRowType = new int[RecapItem.RecapItemType.values().length];
        $SwitchMap$app$mobile$client$ui$model$cart$CartRowType[RecapItem.RecapItemType.EMPTY.ordinal()] = 1;
    }
}
