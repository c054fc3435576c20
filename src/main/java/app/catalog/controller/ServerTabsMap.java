/*
 * Gives the four listed ServerTabs constants case numbers 1 to 4 in an array indexed by ordinal,
 * filled once at class initialization, and any ServerTabs constant not listed reads 0.
 */
package app.catalog.controller;

import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;

/** Case indexes for switches over server tabs, looked up by ordinal. */
public final class ServerTabsMap {
    public static final int[] SERVER_TABS = new int[FurnitureDescTabs.ServerTabs.values().length];

    static {
        SERVER_TABS[FurnitureDescTabs.ServerTabs.ALBUM.ordinal()] = 1;
        SERVER_TABS[FurnitureDescTabs.ServerTabs.DETAILS.ordinal()] = 2;
        SERVER_TABS[FurnitureDescTabs.ServerTabs.MORE_DETAILS.ordinal()] = 3;
        SERVER_TABS[FurnitureDescTabs.ServerTabs.PRESENTATION.ordinal()] = 4;
    }
}
