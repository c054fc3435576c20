package t0.a.u1;

import kotlinx.coroutines.scheduling.CoroutineScheduler;

/**
 * Maps each b.b_2 state's ordinal to a case number from 1 to 5, so switches do not depend on
 * declaration order.
 */
public final class a {
    public static final int[] $SwitchMap$t0$a$u1$b$b_2 = new int[CoroutineScheduler.WorkerState.values().length];

    static {
        $SwitchMap$t0$a$u1$b$b_2[CoroutineScheduler.WorkerState.PARKING.ordinal()] = 1;
        $SwitchMap$t0$a$u1$b$b_2[CoroutineScheduler.WorkerState.BLOCKING.ordinal()] = 2;
        $SwitchMap$t0$a$u1$b$b_2[CoroutineScheduler.WorkerState.CPU_ACQUIRED.ordinal()] = 3;
        $SwitchMap$t0$a$u1$b$b_2[CoroutineScheduler.WorkerState.DORMANT.ordinal()] = 4;
        $SwitchMap$t0$a$u1$b$b_2[CoroutineScheduler.WorkerState.TERMINATED.ordinal()] = 5;
    }
}
