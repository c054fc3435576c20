package t0.a;

import kotlinx.coroutines.CoroutineStart;

/**
 * Both tables map each CoroutineStart constant's ordinal to a stable case number, so switches keep working if
 * the enum's declaration order changes.
 */
public final class a0 {
    public static final int[] SWITCH_MAP_COROUTINE_START = new int[CoroutineStart.values().length];
    public static final int[] SWITCH_MAP_COROUTINE_START_2;

    static {
        SWITCH_MAP_COROUTINE_START[CoroutineStart.DEFAULT.ordinal()] = 1;
        SWITCH_MAP_COROUTINE_START[CoroutineStart.ATOMIC.ordinal()] = 2;
        SWITCH_MAP_COROUTINE_START[CoroutineStart.UNDISPATCHED.ordinal()] = 3;
        SWITCH_MAP_COROUTINE_START[CoroutineStart.LAZY.ordinal()] = 4;
        // The second table holds the same mapping; it is filled only after the first one.
        SWITCH_MAP_COROUTINE_START_2 = new int[CoroutineStart.values().length];
        SWITCH_MAP_COROUTINE_START_2[CoroutineStart.DEFAULT.ordinal()] = 1;
        SWITCH_MAP_COROUTINE_START_2[CoroutineStart.ATOMIC.ordinal()] = 2;
        SWITCH_MAP_COROUTINE_START_2[CoroutineStart.UNDISPATCHED.ordinal()] = 3;
        SWITCH_MAP_COROUTINE_START_2[CoroutineStart.LAZY.ordinal()] = 4;
    }
}
