/*
 * Reads one stored store credential from app preferences as a one-argument function of a Context,
 * returning the preference string. The static instances fix the index: 0 is the password, 1 the
 * store code and 2 the login. A null context throws NullPointerException naming the parameter, and
 * any index outside 0 to 2 throws as well.
 */
package unnamed;

import android.content.Context;

import app.preferences2.AppPreferences;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StoreCredentialReader extends Lambda implements Function1 {
    /**
     * The index order matches StoreCredentialWriter, whose instances write the same three keys.
     */
    public static final StoreCredentialReader passwordKey = new StoreCredentialReader(0);
    public static final StoreCredentialReader storeCodeKey = new StoreCredentialReader(1);
    public static final StoreCredentialReader loginKey = new StoreCredentialReader(2);
    public final int index;

    public StoreCredentialReader(int index) {
        super(1);
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.index;
        if (i == 0) {
            Context context = (Context) obj;
            if (context != null) {
                // The value is returned as the preferences layer gives it, with no check or
                // conversion here.
                return AppPreferences.INSTANCE.getStringAppParameter(context, "ECOLIX_PASSWORD");
            }
            Intrinsics.throwJavaNpe("context");
            throw null;
        } else if (i == 1) {
            Context context = (Context) obj;
            if (context != null) {
                return AppPreferences.INSTANCE.getStringAppParameter(context, "ECOLIX_STORE_CODE");
            }
            Intrinsics.throwJavaNpe("context");
            throw null;
        } else if (i == 2) {
            Context context = (Context) obj;
            if (context != null) {
                return AppPreferences.INSTANCE.getStringAppParameter(context, "ECOLIX_LOGIN");
            }
            Intrinsics.throwJavaNpe("context");
            throw null;
        } else {
            // Indexes outside 0 to 2 throw NullPointerException.
            throw null;
        }
    }
}
