/*
 * Each click is sent to the owning fragment for one of five actions: hiding the base controller,
 * showing the configurator screen's help, launching settings with an absent Optional, opening
 * chat, or resuming a pending screenshot. Cases 2 and 3 need the fragment to be attached to an
 * activity, because a null getActivity result throws a NullPointerException before anything is
 * launched.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.ui.util.ChatLauncher;
import com.google.common.base.Optional;
import com.talrerel.osmose.android.activities.SettingsActivity;
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment;

/**
 * One listener class serves five fragment click handlers; owner must be the VisualizationMainFragment, and any
 * index other than 0 to 4 throws.
 */
public final class VisualizationClickListener implements View.OnClickListener {
    // Selects which of the merged click handlers runs.
    public final int index;
    public final Object owner;

    public VisualizationClickListener(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                ((VisualizationMainFragment) this.owner).getBaseController().setVisible(false);
                return;
            case 1:
                // Shows the help of the configurator screen (its screen id).
                ((VisualizationMainFragment) this.owner).getBaseController().showHelp("CONFIGURATOR_SCREEN_ID");
                return;
            case 2:
                FragmentActivity activity = ((VisualizationMainFragment) this.owner).getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
                // The absent Optional is passed as the second launch argument, so no value is
                // handed to the settings screen.
                Optional absent = Optional.absent();
                Intrinsics.checkNotNullExpressionValue(absent, "Optional.absent()");
                SettingsActivity.Companion.launch(activity, absent);
                return;
            case 3:
                FragmentActivity activity2 = ((VisualizationMainFragment) this.owner).getActivity();
                if (activity2 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkNotNullExpressionValue(activity2, "activity!!");
                // The chat is opened with the fragment's activity as the caller.
                ChatLauncher.INSTANCE.openChat(activity2);
                return;
            case 4:
                ((VisualizationMainFragment) this.owner).getMScreenshotManager().resumeIfPending();
                return;
            default:
                throw null;
        }
    }
}
