/*
 * Turns a click on a project screen into one of two actions, picked by the mode fixed at
 * construction. Both branches read the fragment's activity or controller at click time, not at
 * construction, so these must be attached by the time the user clicks.
 */
package unnamed;

import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment;

import android.view.View;

import androidx.activity.ComponentActivity;

import app.fields.switches.AppProjectController;
import app.catalog.controller.ProjectControllerImpl;
import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 performs a back press on the activity, and mode 1 opens the delete-all dialog. The owner
 * must be a ProjectFragment.
 */
public final class BackPressClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;

    public BackPressClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        // A detached fragment has no activity, and the click then throws a NullPointerException
        // instead of going back.
        if (i == 0) {
            ComponentActivity activity = ((ProjectFragment) this.owner).getActivity();
            if (activity != null) {
                activity.onBackPressed();
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else if (i == 1) {
            // The controller field is read on each click; if it is still null, the click throws
            // rather than doing nothing.
            AppProjectController appProjectController = ((ProjectFragment) this.owner).controller;
            if (appProjectController != null) {
                ((ProjectControllerImpl) appProjectController).showDeleteAllDialog();
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        } else {
            // Any mode other than 0 or 1 throws a NullPointerException on click.
            throw null;
        }
    }
}
