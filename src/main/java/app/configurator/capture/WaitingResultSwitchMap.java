/*
 * Marks only WAITING_FOR_RESULT with 1 in an array indexed by UserCaptureState ordinal; every
 * other state reads as 0.
 */
package app.configurator.capture;

public final class WaitingResultSwitchMap {
    public static final int[] resultStateMap = new int[ConfiguratorCaptures.UserCaptureState.values().length];

    static {
        resultStateMap[ConfiguratorCaptures.UserCaptureState.WAITING_FOR_RESULT.ordinal()] = 1;
    }
}
