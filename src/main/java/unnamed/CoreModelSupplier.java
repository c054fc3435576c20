/*
 * Acts as a no-argument function that returns the captured owner cast to the i0 type. Modes 0 and
 * 1 behave the same, and any other mode throws a NullPointerException.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CoreModelSupplier extends Lambda implements Function0 {
    public final int mode;
    public final Object owner;

    @Override
    public final Object invoke() {
        int i = this.mode;
        if (i == 0) {
            return (f0.a.a.a.w0.b.i0) this.owner;
        }
        if (i == 1) {
            return (f0.a.a.a.w0.b.i0) this.owner;
        }
        throw null;
    }

    public CoreModelSupplier(int mode, Object owner) {
        super(0);
        this.mode = mode;
        this.owner = owner;
    }
}
