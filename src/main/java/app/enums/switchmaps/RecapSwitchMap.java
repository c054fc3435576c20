package app.enums.switchmaps;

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
    public static final int[] $SwitchMap$app$main$base$android$helpers$recap$modes$RecapMode = new int[app.main.base.android.helpers.recap.modes.RecapMode.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$fragments$visualization$ToolRecap$Action;

    static {
        // Constants not written here keep the default 0. No case uses 0, so a switch over such a
        // constant falls through to its default branch.
        $SwitchMap$app$main$base$android$helpers$recap$modes$RecapMode[app.main.base.android.helpers.recap.modes.RecapMode.RECAP_CART.ordinal()] = 1;
        $SwitchMap$app$main$base$android$helpers$recap$modes$RecapMode[app.main.base.android.helpers.recap.modes.RecapMode.RECAP_ONLY.ordinal()] = 2;
        $SwitchMap$app$main$base$android$helpers$recap$modes$RecapMode[app.main.base.android.helpers.recap.modes.RecapMode.RECAP_PROJECT.ordinal()] = 3;
        $SwitchMap$app$main$base$android$helpers$recap$modes$RecapMode[app.main.base.android.helpers.recap.modes.RecapMode.RECAP_SEND.ordinal()] = 4;
        // The Action table is created in the static block, so it is only filled once this class
        // initializes.
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$visualization$ToolRecap$Action = new int[ToolRecap.Action.values().length];
        // The numbers 1 to 5 follow the order of these lines, not the enum's declaration order. A
        // switch that reads this table must use the same numbers.
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$visualization$ToolRecap$Action[ToolRecap.Action.ADD_TO_CART.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$visualization$ToolRecap$Action[ToolRecap.Action.OPEN_CART.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$visualization$ToolRecap$Action[ToolRecap.Action.OPEN_LINK.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$visualization$ToolRecap$Action[ToolRecap.Action.DIRECT_SEND_MAIN.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$visualization$ToolRecap$Action[ToolRecap.Action.DIRECT_SEND_SECONDARY.ordinal()] = 5;
    }
}
