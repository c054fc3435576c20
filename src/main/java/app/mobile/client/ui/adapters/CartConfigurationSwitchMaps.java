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
     * There are three tables over ConfigurationViewType in this class. The first numbers five
     * types, the _2 one numbers eight, and the _3 one numbers four, each in its own order.
     */
    public static final int[] SWITCH_MAP_CONFIGURATION_VIEW_TYPE = new int[ConfigurationViewType.values().length];
    /**
     * This is filled in the static block with CART_ITEM 1 and EMPTY 2. Other row types keep 0.
     */
    public static final int[] SWITCH_MAP_CART_ROW_TYPE;
    /**
     * This covers all eight listed types, including the three choosers. For example, ACCESSORY is
     * 4 here but 1 in the first table and 1 in the _3 one.
     */
    public static final int[] SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2;
    /**
     * The headers and items are numbered here, but FURNITURE and the choosers are not, so they
     * read 0.
     */
    public static final int[] SWITCH_MAP_CONFIGURATION_VIEW_TYPE_3;

    static {
        // The indices come from ordinal() and the values from the case order of one switch.
        // Changing a value breaks only the switch that reads this table.
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.ACCESSORY.ordinal()] = 1;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.SHADE.ordinal()] = 2;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.ACCESSORY_HEADER.ordinal()] = 3;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.SHADE_HEADER.ordinal()] = 4;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.FURNITURE.ordinal()] = 5;
        SWITCH_MAP_CART_ROW_TYPE = new int[RecapItem.RecapItemType.values().length];
        SWITCH_MAP_CART_ROW_TYPE[RecapItem.RecapItemType.CART_ITEM.ordinal()] = 1;
        SWITCH_MAP_CART_ROW_TYPE[RecapItem.RecapItemType.EMPTY.ordinal()] = 2;
        // All three ConfigurationViewType arrays share the same length because each is sized from
        // values().
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2 = new int[ConfigurationViewType.values().length];
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2[ConfigurationViewType.ACCESSORY_HEADER.ordinal()] = 1;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2[ConfigurationViewType.FURNITURE.ordinal()] = 2;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2[ConfigurationViewType.SHADE_HEADER.ordinal()] = 3;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2[ConfigurationViewType.ACCESSORY.ordinal()] = 4;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2[ConfigurationViewType.SHADE.ordinal()] = 5;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2[ConfigurationViewType.ACCESSORY_CHOOSER.ordinal()] = 6;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2[ConfigurationViewType.PRODUCT_CHOOSER.ordinal()] = 7;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_2[ConfigurationViewType.SHADE_CATEGORY_CHOOSER.ordinal()] = 8;
        // This is the last table built. Before the static block finishes, the field is still null.
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_3 = new int[ConfigurationViewType.values().length];
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_3[ConfigurationViewType.ACCESSORY.ordinal()] = 1;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_3[ConfigurationViewType.ACCESSORY_HEADER.ordinal()] = 2;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_3[ConfigurationViewType.SHADE.ordinal()] = 3;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE_3[ConfigurationViewType.SHADE_HEADER.ordinal()] = 4;
    }
}
