/*
 * Builds four lookup tables, each an int array indexed by enum ordinal, that turn
 * FurnitureDescTabs and DatasheetFragment.PopUpState constants into small fixed numbers. The
 * arrays are filled once, in the static initializer, when the class is first used. Any slot never
 * assigned keeps Java's default of 0.
 */
package app.datasheet.view;

import com.talrerel.osmose.android.activities.fragments.datasheet.DatasheetFragment;
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;

public final class DescTabsSwitchMap {
    public static final int[] SWITCH_MAP_FURNITURE_DESC_TABS = new int[FurnitureDescTabs.values().length];
    public static final int[] SWITCH_MAP_PANEL_STATE;
    public static final int[] SWITCH_MAP_PANEL_STATE_2;
    public static final int[] SWITCH_MAP_PANEL_STATE_3;

    static {
        SWITCH_MAP_FURNITURE_DESC_TABS[FurnitureDescTabs.ALBUM.ordinal()] = 1;
        SWITCH_MAP_FURNITURE_DESC_TABS[FurnitureDescTabs.DETAILS.ordinal()] = 2;
        SWITCH_MAP_FURNITURE_DESC_TABS[FurnitureDescTabs.DETAILS_MORE.ordinal()] = 3;
        SWITCH_MAP_FURNITURE_DESC_TABS[FurnitureDescTabs.DIVIDER.ordinal()] = 4;
        SWITCH_MAP_FURNITURE_DESC_TABS[FurnitureDescTabs.FULL_DESC.ordinal()] = 5;
        // PopUpState table: only HIDDEN is numbered, as 1, and every other state reads 0. The two
        // tables after it each number ALBUM alone as 1, so they hold the same values.
        SWITCH_MAP_PANEL_STATE = new int[DatasheetFragment.PopUpState.values().length];
        SWITCH_MAP_PANEL_STATE[DatasheetFragment.PopUpState.HIDDEN.ordinal()] = 1;
        SWITCH_MAP_PANEL_STATE_2 = new int[DatasheetFragment.PopUpState.values().length];
        SWITCH_MAP_PANEL_STATE_2[DatasheetFragment.PopUpState.ALBUM.ordinal()] = 1;
        SWITCH_MAP_PANEL_STATE_3 = new int[DatasheetFragment.PopUpState.values().length];
        SWITCH_MAP_PANEL_STATE_3[DatasheetFragment.PopUpState.ALBUM.ordinal()] = 1;
    }
}
