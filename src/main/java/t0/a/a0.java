package t0.a;

import kotlinx.coroutines.CoroutineStart;

/**
 * Both tables map each b0 constant's ordinal to a stable case number, so switches keep working if
 * the enum's declaration order changes.
 */
public final class a0 {
    public static final int[] $SwitchMap$t0$a$b0 = new int[CoroutineStart.values().length];
    public static final int[] $SwitchMap$t0$a$b0$;

    static {
        $SwitchMap$t0$a$b0[CoroutineStart.DEFAULT.ordinal()] = 1;
        $SwitchMap$t0$a$b0[CoroutineStart.ATOMIC.ordinal()] = 2;
        $SwitchMap$t0$a$b0[CoroutineStart.UNDISPATCHED.ordinal()] = 3;
        $SwitchMap$t0$a$b0[CoroutineStart.LAZY.ordinal()] = 4;
        // The second table holds the same mapping; it is filled only after the first one.
        $SwitchMap$t0$a$b0$ = new int[CoroutineStart.values().length];
        $SwitchMap$t0$a$b0$[CoroutineStart.DEFAULT.ordinal()] = 1;
        $SwitchMap$t0$a$b0$[CoroutineStart.ATOMIC.ordinal()] = 2;
        $SwitchMap$t0$a$b0$[CoroutineStart.UNDISPATCHED.ordinal()] = 3;
        $SwitchMap$t0$a$b0$[CoroutineStart.LAZY.ordinal()] = 4;
    }
}
