/*
 * Handles clicks on recap panel buttons as a one-argument function of the clicked View. Index 0
 * calls goToCart on the recap's RecapController, and index 1 opens the direct-send link string
 * resource in the hosting activity. Both require a non-null view, and both throw a Kotlin
 * null-pointer exception if the controller or activity is missing. Any other index throws
 * NullPointerException.
 */
package unnamed;

import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talrerel.osmose.android.maga.R;

import com.talrerel.osmose.android.interfaces.controllers.RecapController;
import app.ui.util.UrlLauncher;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RecapShareClickAction extends Lambda implements Function1 {
    public final int index;
    public final Object holder;

    public RecapShareClickAction(int index, Object holder) {
        super(1);
        this.index = index;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.index;
        if (i != 0) {
            if (i == 1) {
                if (((View) obj) != null) {
                    // getActivity returns null while the fragment is not attached, so a click
                    // arriving after detachment throws here.
                    FragmentActivity activity = ((ToolRecap) this.holder).getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                    // The URL comes from a string resource resolved through the fragment, so it
                    // follows the current locale's resources.
                    UrlLauncher.openUrl(activity, ((ToolRecap) this.holder).getString(R.string.recap_direct_send_link_value));
                    return Unit.INSTANCE;
                } else {
                    Intrinsics.throwJavaNpe("it");
                    throw null;
                }
            }
            // Reached for any index other than 0 or 1.
            throw null;
        } else if (((View) obj) != null) {
            // The controller is read at click time, not captured at construction.
            RecapController recapController = ((ToolRecap) this.holder).getRecap();
            if (recapController != null) {
                recapController.goToCart();
                return Unit.INSTANCE;
            }
            Intrinsics.throwNpe();
            throw null;
        } else {
            Intrinsics.throwJavaNpe("it");
            throw null;
        }
    }
}
