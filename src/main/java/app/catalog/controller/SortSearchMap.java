package app.catalog.controller;

import app.fields.switches.AppProjectController;

/** Case indexes for switches over sort/search toolbar actions, looked up by ordinal. */
public final class SortSearchMap {
    /**
     * Any action other than SORT or SEARCH reads 0 and reaches no case.
     */
    public static final int[] TOOLBAR_ACTION = new int[AppProjectController.ProjectButtons.values().length];

    static {
        TOOLBAR_ACTION[AppProjectController.ProjectButtons.SORT.ordinal()] = 1;
        TOOLBAR_ACTION[AppProjectController.ProjectButtons.SEARCH.ordinal()] = 2;
    }
}
