package app.cache;

/**
 * Lookup table from {@link TaskExecutor.ErrorPolicy} ordinals to switch case indices.
 */
public final class RetryPolicySwitchMap {
    /**
     * Covers the same enum as ErrorPolicySwitchMap with a different numbering; here RETRY is 3,
     * not 5, so the two tables are not interchangeable.
     */
    public static final int[] $SwitchMap$app$cache$TaskExecutor$ErrorPolicy = new int[TaskExecutor.ErrorPolicy.values().length];

    static {
        // LOG_AND_CONTINUE and DEBUG_LOG_AND_CONTINUE are not listed and read 0.
        $SwitchMap$app$cache$TaskExecutor$ErrorPolicy[TaskExecutor.ErrorPolicy.ERROR.ordinal()] = 1;
        $SwitchMap$app$cache$TaskExecutor$ErrorPolicy[TaskExecutor.ErrorPolicy.SILENCE.ordinal()] = 2;
        $SwitchMap$app$cache$TaskExecutor$ErrorPolicy[TaskExecutor.ErrorPolicy.RETRY.ordinal()] = 3;
    }
}
