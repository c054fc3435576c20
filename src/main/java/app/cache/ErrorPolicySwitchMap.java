package app.cache;

/**
 * Lookup table from {@link TaskExecutor.ErrorPolicy} ordinals to switch case indices.
 */
public final class ErrorPolicySwitchMap {
    /**
     * One slot per ErrorPolicy constant; an unlisted constant reads 0 and takes the default
     * branch.
     */
    public static final int[] $SwitchMap$app$cache$TaskExecutor$ErrorPolicy = new int[TaskExecutor.ErrorPolicy.values().length];

    static {
        // Indices follow listing order from 1 to 5; a switch reading this table must use the same
        // numbering.
        $SwitchMap$app$cache$TaskExecutor$ErrorPolicy[TaskExecutor.ErrorPolicy.ERROR.ordinal()] = 1;
        $SwitchMap$app$cache$TaskExecutor$ErrorPolicy[TaskExecutor.ErrorPolicy.SILENCE.ordinal()] = 2;
        $SwitchMap$app$cache$TaskExecutor$ErrorPolicy[TaskExecutor.ErrorPolicy.LOG_AND_CONTINUE.ordinal()] = 3;
        $SwitchMap$app$cache$TaskExecutor$ErrorPolicy[TaskExecutor.ErrorPolicy.DEBUG_LOG_AND_CONTINUE.ordinal()] = 4;
        $SwitchMap$app$cache$TaskExecutor$ErrorPolicy[TaskExecutor.ErrorPolicy.RETRY.ordinal()] = 5;
    }
}
