/*
 * Fills two FurnitureDescTabs tables with the same numbering, ALBUM through DIVIDER as 1 to 5,
 * when the class initializes.
 */
package app.photo.adapter;

import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;

/**
 * Ordinal-to-case tables for switches over FurnitureDescTabs.
 */
public final class FurnitureDescTabsSwitchMap {
    /**
     * Sized from values().length. Any tab constant besides the five listed keeps 0.
     */
    public static final int[] SWITCH_MAP_FURNITURE_DESC_TABS = new int[FurnitureDescTabs.values().length];
    public static final int[] SWITCH_MAP_FURNITURE_DESC_TABS_2;

    static {
        SWITCH_MAP_FURNITURE_DESC_TABS[FurnitureDescTabs.ALBUM.ordinal()] = 1;
        SWITCH_MAP_FURNITURE_DESC_TABS[FurnitureDescTabs.DETAILS.ordinal()] = 2;
        SWITCH_MAP_FURNITURE_DESC_TABS[FurnitureDescTabs.DETAILS_MORE.ordinal()] = 3;
        SWITCH_MAP_FURNITURE_DESC_TABS[FurnitureDescTabs.FULL_DESC.ordinal()] = 4;
        // DIVIDER gets 5. A DIVIDER value therefore reads 5 at index DIVIDER.ordinal().
        SWITCH_MAP_FURNITURE_DESC_TABS[FurnitureDescTabs.DIVIDER.ordinal()] = 5;
        // The second table is a separate array created here, null until this block runs. Its
        // entries match the first.
        SWITCH_MAP_FURNITURE_DESC_TABS_2 = new int[FurnitureDescTabs.values().length];
        SWITCH_MAP_FURNITURE_DESC_TABS_2[FurnitureDescTabs.ALBUM.ordinal()] = 1;
        SWITCH_MAP_FURNITURE_DESC_TABS_2[FurnitureDescTabs.DETAILS.ordinal()] = 2;
        SWITCH_MAP_FURNITURE_DESC_TABS_2[FurnitureDescTabs.DETAILS_MORE.ordinal()] = 3;
        SWITCH_MAP_FURNITURE_DESC_TABS_2[FurnitureDescTabs.FULL_DESC.ordinal()] = 4;
        SWITCH_MAP_FURNITURE_DESC_TABS_2[FurnitureDescTabs.DIVIDER.ordinal()] = 5;
    }
}
