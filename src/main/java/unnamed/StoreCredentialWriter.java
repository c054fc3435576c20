/*
 * Stores one store credential in app preferences as a two-argument function of a Context and the
 * new string value, returning Unit. The static instances fix the index to the same keys
 * StoreCredentialReader reads: 0 is the password, 1 the store code and 2 the login. The context is
 * checked before the value, so when both are null the error names the context.
 */
package unnamed;

import android.content.Context;

import app.preferences2.AppPreferences;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StoreCredentialWriter extends Lambda implements Function2 {
    public static final StoreCredentialWriter passwordKey = new StoreCredentialWriter(0);
    public static final StoreCredentialWriter storeCodeKey = new StoreCredentialWriter(1);
    public static final StoreCredentialWriter loginKey = new StoreCredentialWriter(2);
    public final int index;

    public StoreCredentialWriter(int index) {
        // Arity 2 matches invoke(context, newValue).
        super(2);
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.index;
        if (i == 0) {
            Context context = (Context) obj;
            String newValue = (String) obj2;
            if (context == null) {
                Intrinsics.throwJavaNpe("context");
                throw null;
            } else if (newValue != null) {
                // Written only after both arguments pass their null checks, so a call that fails
                // leaves the stored value unchanged.
                AppPreferences.INSTANCE.setStringAppParameter(context, "ECOLIX_PASSWORD", newValue);
                return Unit.INSTANCE;
            } else {
                // A null value is rejected with NullPointerException and never written.
                Intrinsics.throwJavaNpe("newValue");
                throw null;
            }
        } else if (i == 1) {
            Context context = (Context) obj;
            String newValue = (String) obj2;
            if (context == null) {
                Intrinsics.throwJavaNpe("context");
                throw null;
            } else if (newValue != null) {
                AppPreferences.INSTANCE.setStringAppParameter(context, "ECOLIX_STORE_CODE", newValue);
                return Unit.INSTANCE;
            } else {
                Intrinsics.throwJavaNpe("newValue");
                throw null;
            }
        } else if (i == 2) {
            Context context = (Context) obj;
            String newValue = (String) obj2;
            if (context == null) {
                Intrinsics.throwJavaNpe("context");
                throw null;
            } else if (newValue != null) {
                AppPreferences.INSTANCE.setStringAppParameter(context, "ECOLIX_LOGIN", newValue);
                return Unit.INSTANCE;
            } else {
                Intrinsics.throwJavaNpe("newValue");
                throw null;
            }
        } else {
            // Indexes outside 0 to 2 throw NullPointerException without touching preferences.
            throw null;
        }
    }
}
