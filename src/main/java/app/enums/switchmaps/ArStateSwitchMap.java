package app.enums.switchmaps;

/**
 * Ordinal lookup tables used by switch statements over AR helper steps.
 */
public final class ArStateSwitchMap {
    /**
     * The main Step table numbers eight steps, 1 to 8, in the order of these lines. Any other step
     * reads as 0.
     */
    public static final int[] $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step = new int[ArHelper.Step.values().length];
    public static final int[] $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step$;
    public static final int[] $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step$$;

    static {
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step[ArHelper.Step.AR_MARKER_INITIALIZING.ordinal()] = 1;
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step[ArHelper.Step.AR_MARKER_SEARCH.ordinal()] = 2;
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step[ArHelper.Step.AR_MARKERLESS_INIT.ordinal()] = 3;
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step[ArHelper.Step.AR_MARKERLESS_NEEDS_CLICK.ordinal()] = 4;
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step[ArHelper.Step.AR_NEEDS_FURNITURE.ordinal()] = 5;
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step[ArHelper.Step.WHITEPAGE_CAMERA.ordinal()] = 6;
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step[ArHelper.Step.WHITEPAGE_EDITION_STEP1.ordinal()] = 7;
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step[ArHelper.Step.WHITEPAGE_EDITION_STEP2.ordinal()] = 8;
        // Step$ and Step$$ renumber just the three markerless and furniture steps as 1 to 3. So
        // AR_MARKERLESS_INIT is 3 in the main table but 1 here. Case numbers cannot be swapped
        // between these tables.
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step$ = new int[ArHelper.Step.values().length];
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step$[ArHelper.Step.AR_MARKERLESS_INIT.ordinal()] = 1;
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step$[ArHelper.Step.AR_MARKERLESS_NEEDS_CLICK.ordinal()] = 2;
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step$[ArHelper.Step.AR_NEEDS_FURNITURE.ordinal()] = 3;
        // This holds the same numbering as Step$, in its own array. Each switch keeps its own
        // copy, so editing one table leaves the others unchanged.
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step$$ = new int[ArHelper.Step.values().length];
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step$$[ArHelper.Step.AR_MARKERLESS_INIT.ordinal()] = 1;
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step$$[ArHelper.Step.AR_MARKERLESS_NEEDS_CLICK.ordinal()] = 2;
        $SwitchMap$app$main$base$android$activities$fragments$visualization$ArHelper$Step$$[ArHelper.Step.AR_NEEDS_FURNITURE.ordinal()] = 3;
    }
}
