/*
 * Adds the captured fragment to the FragmentTransaction passed in as the function's receiver. Mode
 * 0 places a CatalogFragment in the home primary container, and mode 1 places a BaseFragment in
 * the home secondary container. Only add is called here; the caller owns the transaction and must
 * commit it.
 */
package unnamed;

import androidx.fragment.app.FragmentTransaction;

import com.talrerel.osmose.android.activities.fragments.BaseFragment;
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment;
import com.talrerel.osmose.android.maga.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FragmentAddAction extends Lambda implements Function1 {
    public final Object fragment;
    public final int mode;

    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        if (i == 0) {
            FragmentTransaction fragmentTransaction = (FragmentTransaction) obj;
            // A null transaction throws, with the receiver reported as "$receiver".
            if (fragmentTransaction == null) {
                Intrinsics.throwJavaNpe("$receiver");
                throw null;
            }
            // The cast fixes the fragment type for each mode, so a fragment that is not a
            // CatalogFragment in mode 0 throws ClassCastException.
            fragmentTransaction.add(R.id.fragment_home_primary_container, (CatalogFragment) this.fragment);
            return Unit.INSTANCE;
        } else if (i == 1) {
            FragmentTransaction fragmentTransaction = (FragmentTransaction) obj;
            if (fragmentTransaction == null) {
                Intrinsics.throwJavaNpe("$receiver");
                throw null;
            }
            fragmentTransaction.add(R.id.fragment_home_secondary_container, (BaseFragment) this.fragment);
            return Unit.INSTANCE;
        } else {
            // Any mode other than 0 or 1 throws a NullPointerException.
            throw null;
        }
    }

    public FragmentAddAction(int mode, Object fragment) {
        super(1);
        this.mode = mode;
        this.fragment = fragment;
    }
}
