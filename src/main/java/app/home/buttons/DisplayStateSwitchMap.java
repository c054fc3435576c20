package app.home.buttons;

public final class DisplayStateSwitchMap {
    /**
     * Four tables over DisplayState, one per switch. Each is indexed by ordinal, so reordering the
     * enum is harmless: ordinals are read when this class initialises, not fixed here.
     */
    public static final int[] $SwitchMap$app$home$buttons$HomeButtons$DisplayState = new int[HomeFragmentViewButtons.HomeFragmentState.values().length];
    public static final int[] $SwitchMap$app$home$buttons$HomeButtons$DisplayState$;
    public static final int[] $SwitchMap$app$home$buttons$HomeButtons$DisplayState$$;
    public static final int[] $SwitchMap$app$home$buttons$HomeButtons$DisplayState$$$;

    static {
        $SwitchMap$app$home$buttons$HomeButtons$DisplayState[HomeFragmentViewButtons.HomeFragmentState.DEFAULT_STATE.ordinal()] = 1;
        $SwitchMap$app$home$buttons$HomeButtons$DisplayState[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY.ordinal()] = 2;
        $SwitchMap$app$home$buttons$HomeButtons$DisplayState[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_SECONDARY.ordinal()] = 3;
        // Same three states as the first table but numbered in a different order:
        // DISPLAY_SECONDARY is 2 here and 3 in the first. Case numbers are local to one table and
        // must not be compared across tables.
        $SwitchMap$app$home$buttons$HomeButtons$DisplayState$ = new int[HomeFragmentViewButtons.HomeFragmentState.values().length];
        $SwitchMap$app$home$buttons$HomeButtons$DisplayState$[HomeFragmentViewButtons.HomeFragmentState.DEFAULT_STATE.ordinal()] = 1;
        $SwitchMap$app$home$buttons$HomeButtons$DisplayState$[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_SECONDARY.ordinal()] = 2;
        $SwitchMap$app$home$buttons$HomeButtons$DisplayState$[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY.ordinal()] = 3;
        $SwitchMap$app$home$buttons$HomeButtons$DisplayState$$ = new int[HomeFragmentViewButtons.HomeFragmentState.values().length];
        $SwitchMap$app$home$buttons$HomeButtons$DisplayState$$[HomeFragmentViewButtons.HomeFragmentState.DEFAULT_STATE.ordinal()] = 1;
        $SwitchMap$app$home$buttons$HomeButtons$DisplayState$$[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY.ordinal()] = 2;
        $SwitchMap$app$home$buttons$HomeButtons$DisplayState$$[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_SECONDARY.ordinal()] = 3;
        // DEFAULT_STATE has no entry in this table, so it reads 0 and matches none of this
        // switch's cases.
        $SwitchMap$app$home$buttons$HomeButtons$DisplayState$$$ = new int[HomeFragmentViewButtons.HomeFragmentState.values().length];
        $SwitchMap$app$home$buttons$HomeButtons$DisplayState$$$[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_SECONDARY.ordinal()] = 1;
        $SwitchMap$app$home$buttons$HomeButtons$DisplayState$$$[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY.ordinal()] = 2;
    }
}
