/*
 * Handles clicks in the chooser screen by reading the container's state at click time: the hosting
 * activity for going back, or the navigation at the selected index for search. Missing pieces are
 * skipped silently, so a click on a detached container or an empty navigation slot does nothing.
 */
package unnamed;

import android.view.View;

import androidx.activity.ComponentActivity;

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container;
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base;

/**
 * Chooser click listener. Mode 0 goes back and mode 1 toggles search on the selected navigation.
 * The owner must be a Chooser_Container.
 */
public final class ChooserClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;

    public ChooserClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        if (i == 0) {
            ComponentActivity activity = ((Chooser_Container) this.owner).getActivity();
            // A detached container has no activity, and the back press is then skipped.
            if (activity != null) {
                activity.onBackPressed();
            }
        } else if (i == 1) {
            Chooser_Container chooser_Container = ((Chooser_Container) this.owner);
            // The navigation is looked up by the currently selected index; a null entry at that
            // index is skipped below.
            ChooserNavigation_Base chooserNavigation_Base = chooser_Container.getNavigations().get(chooser_Container.getSelectedIndex());
            if (chooserNavigation_Base != null) {
                chooserNavigation_Base.toggleSearch();
            }
        } else {
            // Any mode other than 0 or 1 throws a NullPointerException.
            throw null;
        }
    }
}
