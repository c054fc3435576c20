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
    public static final int[] SWITCH_MAP_CONFIGURATION_VIEW_TYPE = new int[ConfigurationViewType.values().length];
    /**
     * This holds only CART_ITEM. Every other CartRowType reads 0.
     */
    public static final int[] SWITCH_MAP_CART_ROW_TYPE;
    /**
     * The _2 suffix separates this second table over the same enum from the first. It numbers the
     * same five types in a different order, so its case numbers must not be mixed with the first
     * table's.
     */
    public static final int[] SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2;

    static {
        // ACCESSORY is 1 here and in the _2 table. SHADE is 4 here but 2 there, so each switch has
        // to read its own table.
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.ACCESSORY.ordinal()] = 1;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.ACCESSORY_CHOOSER.ordinal()] = 2;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.PRODUCT_CHOOSER.ordinal()] = 3;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.SHADE.ordinal()] = 4;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.SHADE_CATEGORY_CHOOSER.ordinal()] = 5;
        // The array length comes from RecapItem.RecapItemType.values(). A constant added there lands at 0
        // until an entry is written for it.
        SWITCH_MAP_CART_ROW_TYPE = new int[RecapItem.RecapItemType.values().length];
        SWITCH_MAP_CART_ROW_TYPE[RecapItem.RecapItemType.CART_ITEM.ordinal()] = 1;
        // A separate array over the same enum, filled independently. Writing to one table never
        // changes the other.
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2 = new int[ConfigurationViewType.values().length];
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2[ConfigurationViewType.ACCESSORY.ordinal()] = 1;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2[ConfigurationViewType.SHADE.ordinal()] = 2;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2[ConfigurationViewType.ACCESSORY_CHOOSER.ordinal()] = 3;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2[ConfigurationViewType.PRODUCT_CHOOSER.ordinal()] = 4;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2[ConfigurationViewType.SHADE_CATEGORY_CHOOSER.ordinal()] = 5;
    }
}
