/*
 * Maps each ErrorHandler.ErrorPolicy constant, by its ordinal, to a fixed case number from 1 to 5,
 * so code can branch on a small int.
 */
package app.cache;

/**
 * Lookup table from {@link ErrorHandler.ErrorPolicy} ordinals to switch case indices.
 */
public final class ErrorPolicySwitchMap {
    /**
     * The array is sized from values().length, so every ordinal is a valid index. Any policy not
     * set below keeps the array default of 0.
     */
    public static final int[] SWITCH_MAP_ERROR_POLICY = new int[ErrorHandler.ErrorPolicy.values().length];

    static {
        SWITCH_MAP_ERROR_POLICY[ErrorHandler.ErrorPolicy.ERROR.ordinal()] = 1;
        SWITCH_MAP_ERROR_POLICY[ErrorHandler.ErrorPolicy.SILENCE.ordinal()] = 2;
        SWITCH_MAP_ERROR_POLICY[ErrorHandler.ErrorPolicy.LOG_AND_CONTINUE.ordinal()] = 3;
        SWITCH_MAP_ERROR_POLICY[ErrorHandler.ErrorPolicy.DEBUG_LOG_AND_CONTINUE.ordinal()] = 4;
        SWITCH_MAP_ERROR_POLICY[ErrorHandler.ErrorPolicy.RETRY.ordinal()] = 5;
    }
}
