package app.enums.switchmaps;

/**
 * Ordinal lookup tables used by switch statements over AR helper steps.
 */
public final class ArStateSwitchMap {
    /**
     * The main Step table numbers eight steps, 1 to 8, in the order of these lines. Any other step
     * reads as 0.
     */
    public static final int[] SWITCH_MAP_STEP = new int[ArHelper.Step.values().length];
    public static final int[] SWITCH_MAP_STEP_2;
    public static final int[] SWITCH_MAP_STEP_3;

    static {
        SWITCH_MAP_STEP[ArHelper.Step.AR_MARKER_INITIALIZING.ordinal()] = 1;
        SWITCH_MAP_STEP[ArHelper.Step.AR_MARKER_SEARCH.ordinal()] = 2;
        SWITCH_MAP_STEP[ArHelper.Step.AR_MARKERLESS_INIT.ordinal()] = 3;
        SWITCH_MAP_STEP[ArHelper.Step.AR_MARKERLESS_NEEDS_CLICK.ordinal()] = 4;
        SWITCH_MAP_STEP[ArHelper.Step.AR_NEEDS_FURNITURE.ordinal()] = 5;
        SWITCH_MAP_STEP[ArHelper.Step.WHITEPAGE_CAMERA.ordinal()] = 6;
        SWITCH_MAP_STEP[ArHelper.Step.WHITEPAGE_EDITION_STEP1.ordinal()] = 7;
        SWITCH_MAP_STEP[ArHelper.Step.WHITEPAGE_EDITION_STEP2.ordinal()] = 8;
        // SWITCH_MAP_STEP_2 and SWITCH_MAP_STEP_3 renumber just the three markerless and furniture steps as 1 to 3. So
        // AR_MARKERLESS_INIT is 3 in the main table but 1 here. Case numbers cannot be swapped
        // between these tables.
        SWITCH_MAP_STEP_2 = new int[ArHelper.Step.values().length];
        SWITCH_MAP_STEP_2[ArHelper.Step.AR_MARKERLESS_INIT.ordinal()] = 1;
        SWITCH_MAP_STEP_2[ArHelper.Step.AR_MARKERLESS_NEEDS_CLICK.ordinal()] = 2;
        SWITCH_MAP_STEP_2[ArHelper.Step.AR_NEEDS_FURNITURE.ordinal()] = 3;
        // This holds the same numbering as SWITCH_MAP_STEP_2, in its own array. Each switch keeps its own
        // copy, so editing one table leaves the others unchanged.
        SWITCH_MAP_STEP_3 = new int[ArHelper.Step.values().length];
        SWITCH_MAP_STEP_3[ArHelper.Step.AR_MARKERLESS_INIT.ordinal()] = 1;
        SWITCH_MAP_STEP_3[ArHelper.Step.AR_MARKERLESS_NEEDS_CLICK.ordinal()] = 2;
        SWITCH_MAP_STEP_3[ArHelper.Step.AR_NEEDS_FURNITURE.ordinal()] = 3;
    }
}
