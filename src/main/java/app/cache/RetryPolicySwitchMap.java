package app.cache;

/**
 * Lookup table from {@link ErrorHandler.ErrorPolicy} ordinals to switch case indices.
 */
public final class RetryPolicySwitchMap {
    /**
     * Covers the same enum as ErrorPolicySwitchMap with a different numbering; here RETRY is 3,
     * not 5, so the two tables are not interchangeable.
     */
    public static final int[] $SwitchMap$app$cache$TaskExecutor$ErrorPolicy = new int[ErrorHandler.ErrorPolicy.values().length];

    static {
        // LOG_AND_CONTINUE and DEBUG_LOG_AND_CONTINUE are not listed and read 0.
        $SwitchMap$app$cache$TaskExecutor$ErrorPolicy[ErrorHandler.ErrorPolicy.ERROR.ordinal()] = 1;
        $SwitchMap$app$cache$TaskExecutor$ErrorPolicy[ErrorHandler.ErrorPolicy.SILENCE.ordinal()] = 2;
        $SwitchMap$app$cache$TaskExecutor$ErrorPolicy[ErrorHandler.ErrorPolicy.RETRY.ordinal()] = 3;
    }
}
