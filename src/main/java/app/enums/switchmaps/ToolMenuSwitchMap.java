/*
 * Gives two switches on ToolProjectMenu.MenuMode their own case numbers, built once on class load;
 * both arrays span every MenuMode ordinal, and unlisted modes read 0 and take the default branch.
 */
package app.enums.switchmaps;

import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu;

// Maps enum ordinals to the case indices of the matching switch statements.
public final class ToolMenuSwitchMap {
    public static final int[] MENU_MODE = new int[ToolProjectMenu.MenuMode.values().length];
    public static final int[] MENU_MODE_SECOND;

    static {
        MENU_MODE[ToolProjectMenu.MenuMode.CREATION.ordinal()] = 1;
        MENU_MODE[ToolProjectMenu.MenuMode.EDITION_ROOM.ordinal()] = 2;
        MENU_MODE[ToolProjectMenu.MenuMode.EDITION_WHITEPAGE.ordinal()] = 3;
        MENU_MODE[ToolProjectMenu.MenuMode.EDITION_CAPTURE.ordinal()] = 4;
        // Same four modes as MENU_MODE, but EDITION_CAPTURE and EDITION_WHITEPAGE swap to 3 and 4,
        // so each switch must read its own array.
        MENU_MODE_SECOND = new int[ToolProjectMenu.MenuMode.values().length];
        MENU_MODE_SECOND[ToolProjectMenu.MenuMode.CREATION.ordinal()] = 1;
        MENU_MODE_SECOND[ToolProjectMenu.MenuMode.EDITION_ROOM.ordinal()] = 2;
        MENU_MODE_SECOND[ToolProjectMenu.MenuMode.EDITION_CAPTURE.ordinal()] = 3;
        MENU_MODE_SECOND[ToolProjectMenu.MenuMode.EDITION_WHITEPAGE.ordinal()] = 4;
    }
}
