package app.catalog.controller;

import app.catalog.navigation.ListToolbar;

/** Case indexes for switches over sort/search toolbar actions, looked up by ordinal. */
public final class SortSearchMap {
    /**
     * Any action other than SORT or SEARCH reads 0 and reaches no case.
     */
    public static final int[] TOOLBAR_ACTION = new int[ListToolbar.Action.values().length];

    static {
        TOOLBAR_ACTION[ListToolbar.Action.SORT.ordinal()] = 1;
        TOOLBAR_ACTION[ListToolbar.Action.SEARCH.ordinal()] = 2;
    }
}
