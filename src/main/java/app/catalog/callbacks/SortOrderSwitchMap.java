package app.catalog.callbacks;

import app.ui.util.Direction;

// Ordinal lookup table for switches over sort orders.
public final class SortOrderSwitchMap {
    /**
     * REVERSE is 1 and NORMAL is 2. Any other order maps to 0.
     */
    public static final int[] SWITCH_MAP_SORT_ORDER = new int[Direction.values().length];

    static {
        SWITCH_MAP_SORT_ORDER[Direction.REVERSE.ordinal()] = 1;
        SWITCH_MAP_SORT_ORDER[Direction.NORMAL.ordinal()] = 2;
    }
}
