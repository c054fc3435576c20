package t0.a.u1;

import kotlinx.coroutines.scheduling.CoroutineScheduler;

/**
 * Maps each CoroutineScheduler.WorkerState ordinal to a case number from 1 to 5, so switches do not depend on
 * declaration order.
 */
public final class a {
    public static final int[] $SwitchMap$kotlinx$coroutines$scheduling$CoroutineScheduler$WorkerState = new int[CoroutineScheduler.WorkerState.values().length];

    static {
        $SwitchMap$kotlinx$coroutines$scheduling$CoroutineScheduler$WorkerState[CoroutineScheduler.WorkerState.PARKING.ordinal()] = 1;
        $SwitchMap$kotlinx$coroutines$scheduling$CoroutineScheduler$WorkerState[CoroutineScheduler.WorkerState.BLOCKING.ordinal()] = 2;
        $SwitchMap$kotlinx$coroutines$scheduling$CoroutineScheduler$WorkerState[CoroutineScheduler.WorkerState.CPU_ACQUIRED.ordinal()] = 3;
        $SwitchMap$kotlinx$coroutines$scheduling$CoroutineScheduler$WorkerState[CoroutineScheduler.WorkerState.DORMANT.ordinal()] = 4;
        $SwitchMap$kotlinx$coroutines$scheduling$CoroutineScheduler$WorkerState[CoroutineScheduler.WorkerState.TERMINATED.ordinal()] = 5;
    }
}
