/*
 * Maps ConfigurationViewType and RecapItem.RecapItemType constants to small case numbers, with
 * each table indexed by the constant's ordinal. A switch reads table[value.ordinal()] and branches
 * on the number. Constants left unassigned read 0, which no entry here uses.
 */
package app.mobile.client.ui.adapters;

import app.recap.RecapItem;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType;

/**
 * Tables de correspondance des {@code switch} sur {@code ConfigurationViewType}
 * et {@link CartRowType}.
 */
@SuppressWarnings("ALL")
public final class CartEmptySwitchMaps {
    public static final int[] SWITCH_MAP_CONFIGURATION_VIEW_TYPE = new int[ConfigurationViewType.values().length];
    public static final int[] SWITCH_MAP_CART_ROW_TYPE;

    static {
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.ACCESSORY_HEADER.ordinal()] = 1;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.ACCESSORY.ordinal()] = 2;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.SHADE.ordinal()] = 3;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.FURNITURE.ordinal()] = 4;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.SHADE_HEADER.ordinal()] = 5;
        SWITCH_MAP_CART_ROW_TYPE = new int[RecapItem.RecapItemType.values().length];
        // Only EMPTY is numbered in this RecapItemType table, so CART_ITEM and any other item type
        // read 0.
        SWITCH_MAP_CART_ROW_TYPE[RecapItem.RecapItemType.EMPTY.ordinal()] = 1;
    }
}
