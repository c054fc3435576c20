/*
 * Turns the ordinals of recap placements and recap buttons into small 1-based case numbers that
 * switch statements read. Each array is sized by values().length, and any constant not assigned
 * here stays 0.
 */
package app.enums.switchmaps;

import app.fields.switches.BaseController;

import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap;

/**
 * Ordinal lookup tables used by switch statements over recap modes and recap tool actions.
 */
public final class RecapSwitchMap {
    public static final int[] SWITCH_MAP_RECAP_MODE = new int[BaseController.ControllerPlacement.values().length];
    public static final int[] SWITCH_MAP_ACTION;

    static {
        // Only the four RECAP_ placements get numbers, 1 to 4. Any other placement maps to 0 and
        // matches no case.
        SWITCH_MAP_RECAP_MODE[BaseController.ControllerPlacement.RECAP_CART.ordinal()] = 1;
        SWITCH_MAP_RECAP_MODE[BaseController.ControllerPlacement.RECAP_ONLY.ordinal()] = 2;
        SWITCH_MAP_RECAP_MODE[BaseController.ControllerPlacement.RECAP_PROJECT.ordinal()] = 3;
        SWITCH_MAP_RECAP_MODE[BaseController.ControllerPlacement.RECAP_SEND.ordinal()] = 4;
        SWITCH_MAP_ACTION = new int[ToolRecap.RecapButtons.values().length];
        // A switch must use these numbers, so case 4 means DIRECT_SEND_MAIN.
        SWITCH_MAP_ACTION[ToolRecap.RecapButtons.ADD_TO_CART.ordinal()] = 1;
        SWITCH_MAP_ACTION[ToolRecap.RecapButtons.OPEN_CART.ordinal()] = 2;
        SWITCH_MAP_ACTION[ToolRecap.RecapButtons.OPEN_LINK.ordinal()] = 3;
        SWITCH_MAP_ACTION[ToolRecap.RecapButtons.DIRECT_SEND_MAIN.ordinal()] = 4;
        SWITCH_MAP_ACTION[ToolRecap.RecapButtons.DIRECT_SEND_SECONDARY.ordinal()] = 5;
    }
}
