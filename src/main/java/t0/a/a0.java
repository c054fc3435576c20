package t0.a;

import kotlinx.coroutines.CoroutineStart;

/**
 * Both tables map each CoroutineStart constant's ordinal to a stable case number, so switches keep working if
 * the enum's declaration order changes.
 */
public final class a0 {
    public static final int[] $SwitchMap$kotlinx$coroutines$CoroutineStart = new int[CoroutineStart.values().length];
    public static final int[] $SwitchMap$kotlinx$coroutines$CoroutineStart$;

    static {
        $SwitchMap$kotlinx$coroutines$CoroutineStart[CoroutineStart.DEFAULT.ordinal()] = 1;
        $SwitchMap$kotlinx$coroutines$CoroutineStart[CoroutineStart.ATOMIC.ordinal()] = 2;
        $SwitchMap$kotlinx$coroutines$CoroutineStart[CoroutineStart.UNDISPATCHED.ordinal()] = 3;
        $SwitchMap$kotlinx$coroutines$CoroutineStart[CoroutineStart.LAZY.ordinal()] = 4;
        // The second table holds the same mapping; it is filled only after the first one.
        $SwitchMap$kotlinx$coroutines$CoroutineStart$ = new int[CoroutineStart.values().length];
        $SwitchMap$kotlinx$coroutines$CoroutineStart$[CoroutineStart.DEFAULT.ordinal()] = 1;
        $SwitchMap$kotlinx$coroutines$CoroutineStart$[CoroutineStart.ATOMIC.ordinal()] = 2;
        $SwitchMap$kotlinx$coroutines$CoroutineStart$[CoroutineStart.UNDISPATCHED.ordinal()] = 3;
        $SwitchMap$kotlinx$coroutines$CoroutineStart$[CoroutineStart.LAZY.ordinal()] = 4;
    }
}
