package app.catalog.callbacks;

import app.ui.util.Direction;

// Ordinal lookup table for switches over sort orders.
public final class SortOrderSwitchMap {
    /**
     * REVERSE is 1 and NORMAL is 2. Any other order maps to 0.
     */
    public static final int[] $SwitchMap$app$common$SortOrder = new int[Direction.values().length];

    static {
        $SwitchMap$app$common$SortOrder[Direction.REVERSE.ordinal()] = 1;
        $SwitchMap$app$common$SortOrder[Direction.NORMAL.ordinal()] = 2;
    }
}
