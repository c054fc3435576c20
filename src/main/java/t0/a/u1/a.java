package t0.a.u1;

/**
 * Maps each b.b_2 state's ordinal to a case number from 1 to 5, so switches do not depend on
 * declaration order.
 */
public final class a {
    public static final int[] $SwitchMap$t0$a$u1$b$b_2 = new int[b.b_2.values().length];

    static {
        $SwitchMap$t0$a$u1$b$b_2[b.b_2.PARKING.ordinal()] = 1;
        $SwitchMap$t0$a$u1$b$b_2[b.b_2.BLOCKING.ordinal()] = 2;
        $SwitchMap$t0$a$u1$b$b_2[b.b_2.CPU_ACQUIRED.ordinal()] = 3;
        $SwitchMap$t0$a$u1$b$b_2[b.b_2.DORMANT.ordinal()] = 4;
        $SwitchMap$t0$a$u1$b$b_2[b.b_2.TERMINATED.ordinal()] = 5;
    }
}
