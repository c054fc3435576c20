package app.enums.switchmaps;

import app.fields.switches.BaseController;

import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap;

/**
 * Ordinal lookup tables used by switch statements over recap modes and recap tool actions.
 */
public final class RecapSwitchMap {
    /**
     * Each table is indexed by a constant's ordinal() and holds the case number a switch uses for
     * it. Sizing it with values().length keeps every ordinal in range, even for constants that are
     * never assigned.
     */
    public static final int[] $SwitchMap$app$main$base$android$helpers$recap$modes$RecapMode = new int[BaseController.ControllerPlacement.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$fragments$visualization$ToolRecap$Action;

    static {
        // Constants not written here keep the default 0. No case uses 0, so a switch over such a
        // constant falls through to its default branch.
        $SwitchMap$app$main$base$android$helpers$recap$modes$RecapMode[BaseController.ControllerPlacement.RECAP_CART.ordinal()] = 1;
        $SwitchMap$app$main$base$android$helpers$recap$modes$RecapMode[BaseController.ControllerPlacement.RECAP_ONLY.ordinal()] = 2;
        $SwitchMap$app$main$base$android$helpers$recap$modes$RecapMode[BaseController.ControllerPlacement.RECAP_PROJECT.ordinal()] = 3;
        $SwitchMap$app$main$base$android$helpers$recap$modes$RecapMode[BaseController.ControllerPlacement.RECAP_SEND.ordinal()] = 4;
        // The Action table is created in the static block, so it is only filled once this class
        // initializes.
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$visualization$ToolRecap$Action = new int[ToolRecap.RecapButtons.values().length];
        // The numbers 1 to 5 follow the order of these lines, not the enum's declaration order. A
        // switch that reads this table must use the same numbers.
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$visualization$ToolRecap$Action[ToolRecap.RecapButtons.ADD_TO_CART.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$visualization$ToolRecap$Action[ToolRecap.RecapButtons.OPEN_CART.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$visualization$ToolRecap$Action[ToolRecap.RecapButtons.OPEN_LINK.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$visualization$ToolRecap$Action[ToolRecap.RecapButtons.DIRECT_SEND_MAIN.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$visualization$ToolRecap$Action[ToolRecap.RecapButtons.DIRECT_SEND_SECONDARY.ordinal()] = 5;
    }
}
