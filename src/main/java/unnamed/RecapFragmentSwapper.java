/*
 * Builds the recap panel's fragment transaction as a one-argument function applied to a
 * FragmentTransaction. Index 0 replaces the recap container with a ToolRecapList for the recap's
 * targeted controller, index 1 replaces it with a ToolRecapItem, and index 2 removes the holder
 * fragment. Each branch first sets custom enter and exit animations: fades when reverse is true,
 * otherwise slides to the right for index 0 and to the left for indexes 1 and 2. Nothing here
 * commits the transaction; only setCustomAnimations, replace and remove are called.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap;
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecapItem;
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecapList;
import com.talrerel.osmose.android.maga.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RecapFragmentSwapper extends Lambda implements Function1 {
    public final int index;
    public final Object holder;
    /**
     * When true, every branch keeps the fade animations instead of the slides.
     */
    public final boolean reverse;

    public RecapFragmentSwapper(int index, Object holder, boolean reverse) {
        super(1);
        this.index = index;
        this.holder = holder;
        this.reverse = reverse;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.index;
        // Fade animations are used when reversing, slides otherwise
        int exitAnimation = android.R.anim.fade_out;
        // Both ids start as fades and are overwritten only when reverse is false. For example,
        // index 1 with reverse false ends with slide_in_left entering and slide_out_left exiting.
        int enterAnimation = android.R.anim.fade_in;
        if (i != 0) {
            int slideOutLeft = R.anim.slide_out_left;
            int slideInLeft = R.anim.slide_in_left;
            if (i == 1) {
                FragmentTransaction fragmentTransaction = (FragmentTransaction) obj;
                if (fragmentTransaction == null) {
                    Intrinsics.throwJavaNpe("$receiver");
                    throw null;
                }
                if (!this.reverse) {
                    enterAnimation = slideInLeft;
                }
                if (!this.reverse) {
                    exitAnimation = slideOutLeft;
                }
                // Custom animations apply to operations added after them, so this call must come
                // before replace.
                fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation);
                fragmentTransaction.replace(R.id.fragment_recap_container, ToolRecapItem.Companion.newInstance(((ToolRecap) this.holder).getTargetedController()));
                return Unit.INSTANCE;
            } else if (i == 2) {
                FragmentTransaction fragmentTransaction = (FragmentTransaction) obj;
                if (fragmentTransaction == null) {
                    Intrinsics.throwJavaNpe("$receiver");
                    throw null;
                }
                if (!this.reverse) {
                    enterAnimation = slideInLeft;
                }
                if (!this.reverse) {
                    exitAnimation = slideOutLeft;
                }
                // Set before remove for the same reason: the animations cover only the later
                // operations.
                fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation);
                // In case 2 the holder is cast to Fragment itself; in cases 0 and 1 it is cast to
                // ToolRecap.
                fragmentTransaction.remove((Fragment) this.holder);
                return Unit.INSTANCE;
            } else {
                // Indexes other than 0, 1 and 2 throw NullPointerException.
                throw null;
            }
        } else {
            FragmentTransaction fragmentTransaction = (FragmentTransaction) obj;
            // A null transaction throws NullPointerException naming the receiver.
            if (fragmentTransaction == null) {
                Intrinsics.throwJavaNpe("$receiver");
                throw null;
            }
            if (!this.reverse) {
                enterAnimation = R.anim.slide_in_right;
            }
            if (!this.reverse) {
                exitAnimation = R.anim.slide_out_right;
            }
            fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation);
            // The targeted controller is read from the recap each time the function runs.
            fragmentTransaction.replace(R.id.fragment_recap_container, ToolRecapList.Companion.newInstance(((ToolRecap) this.holder).getTargetedController()));
            return Unit.INSTANCE;
        }
    }
}
