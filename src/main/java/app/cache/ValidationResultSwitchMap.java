package app.cache;

/**
 * Lookup table from {@link ConfiguratorOpener.StateValidation} ordinals to switch case indices.
 */
public final class ValidationResultSwitchMap {
    /**
     * One slot per Result constant; any constant other than VALID and NO_MODEL_ERROR reads 0.
     */
    public static final int[] SWITCH_MAP_RESULT = new int[ConfiguratorOpener.StateValidation.values().length];

    static {
        // Index 0 is left free so it can mean "no case".
        SWITCH_MAP_RESULT[ConfiguratorOpener.StateValidation.VALID.ordinal()] = 1;
        SWITCH_MAP_RESULT[ConfiguratorOpener.StateValidation.NO_MODEL_ERROR.ordinal()] = 2;
    }
}
