package t0.a.u1;

import kotlinx.coroutines.scheduling.CoroutineScheduler;

/**
 * Maps each CoroutineScheduler.WorkerState ordinal to a case number from 1 to 5, so switches do not depend on
 * declaration order.
 */
public final class a {
    public static final int[] SWITCH_MAP_WORKER_STATE = new int[CoroutineScheduler.WorkerState.values().length];

    static {
        SWITCH_MAP_WORKER_STATE[CoroutineScheduler.WorkerState.PARKING.ordinal()] = 1;
        SWITCH_MAP_WORKER_STATE[CoroutineScheduler.WorkerState.BLOCKING.ordinal()] = 2;
        SWITCH_MAP_WORKER_STATE[CoroutineScheduler.WorkerState.CPU_ACQUIRED.ordinal()] = 3;
        SWITCH_MAP_WORKER_STATE[CoroutineScheduler.WorkerState.DORMANT.ordinal()] = 4;
        SWITCH_MAP_WORKER_STATE[CoroutineScheduler.WorkerState.TERMINATED.ordinal()] = 5;
    }
}
