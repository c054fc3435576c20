package app.cache;

/**
 * Lookup table from {@link ErrorHandler.ErrorPolicy} ordinals to switch case indices.
 */
public final class RetryPolicySwitchMap {
    /**
     * Covers the same enum as ErrorPolicySwitchMap with a different numbering; here RETRY is 3,
     * not 5, so the two tables are not interchangeable.
     */
    public static final int[] SWITCH_MAP_ERROR_POLICY = new int[ErrorHandler.ErrorPolicy.values().length];

    static {
        // LOG_AND_CONTINUE and DEBUG_LOG_AND_CONTINUE are not listed and read 0.
        SWITCH_MAP_ERROR_POLICY[ErrorHandler.ErrorPolicy.ERROR.ordinal()] = 1;
        SWITCH_MAP_ERROR_POLICY[ErrorHandler.ErrorPolicy.SILENCE.ordinal()] = 2;
        SWITCH_MAP_ERROR_POLICY[ErrorHandler.ErrorPolicy.RETRY.ordinal()] = 3;
    }
}
