/*
 * Drives the home screen's primary and secondary button panels as a three-state toggle kept in
 * HomeFragmentViewButtons.currentNavigationState. The three states are DEFAULT_STATE,
 * DISPLAY_PRIMARY and DISPLAY_SECONDARY. Mode 0 hides both panels, modes 1 and 2 toggle the
 * primary and the secondary panel, and mode 3 starts the catalog activity on its default item.
 * Each toggle runs the animated show and hide calls first and then records the new state, so the
 * field reflects what was just shown.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ui.util.AnimationType;
import app.home.buttons.HomeFragmentView;
import app.home.buttons.HomeFragmentViewButtons;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;

/**
 * Click listener for the home screen. Modes 0 to 2 expect a HomeFragmentView owner and mode 3
 * expects the Fragment that shows the buttons.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;

    public NavigationClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ((HomeFragmentView) this.owner).getButtons().hidePrimaryAndSecondaryViews(AnimationType.ANIMATE);
                return;
            case 1:
                HomeFragmentViewButtons buttons = ((HomeFragmentView) this.owner).getButtons();
                AnimationType animationMode = AnimationType.ANIMATE;
                // Example: from DEFAULT_STATE a tap shows the primary panel and dims the
                // background. A second tap finds DISPLAY_PRIMARY, hides the panel and removes the
                // dim, which returns to DEFAULT_STATE.
                switch (buttons.currentNavigationState) {
                    case DEFAULT_STATE:
                        buttons.showPrimaryView(animationMode);
                        buttons.setDimVisibility(true, animationMode);
                        buttons.currentNavigationState = HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY;
                        return;
                    case DISPLAY_SECONDARY:
                        // One panel replaces the other here and setDimVisibility is not called, so
                        // the dim stays as it was.
                        buttons.hideSecondaryView(animationMode);
                        buttons.showPrimaryView(animationMode);
                        buttons.currentNavigationState = HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY;
                        return;
                    case DISPLAY_PRIMARY:
                        buttons.hidePrimaryView(animationMode);
                        buttons.setDimVisibility(false, animationMode);
                        buttons.currentNavigationState = HomeFragmentViewButtons.HomeFragmentState.DEFAULT_STATE;
                        return;
                    // Any other state value leaves the panels and the state unchanged.
                    default:
                        return;
                }
            case 2:
                HomeFragmentViewButtons buttons2 = ((HomeFragmentView) this.owner).getButtons();
                AnimationType animationMode2 = AnimationType.ANIMATE;
                // Mirrors mode 1 for the secondary panel. DEFAULT_STATE opens it with the dim,
                // DISPLAY_PRIMARY swaps the panels, and DISPLAY_SECONDARY closes it and removes
                // the dim.
                switch (buttons2.currentNavigationState) {
                    case DEFAULT_STATE:
                        buttons2.showSecondaryView(animationMode2);
                        buttons2.setDimVisibility(true, animationMode2);
                        buttons2.currentNavigationState = HomeFragmentViewButtons.HomeFragmentState.DISPLAY_SECONDARY;
                        return;
                    case DISPLAY_PRIMARY:
                        buttons2.hidePrimaryView(animationMode2);
                        buttons2.showSecondaryView(animationMode2);
                        buttons2.currentNavigationState = HomeFragmentViewButtons.HomeFragmentState.DISPLAY_SECONDARY;
                        return;
                    case DISPLAY_SECONDARY:
                        buttons2.hideSecondaryView(animationMode2);
                        buttons2.setDimVisibility(false, animationMode2);
                        buttons2.currentNavigationState = HomeFragmentViewButtons.HomeFragmentState.DEFAULT_STATE;
                        return;
                    default:
                        return;
                }
            case 3:
                FragmentActivity activity = ((Fragment) this.owner).getActivity();
                // A detached fragment has no activity, so the click does nothing instead of
                // building an intent.
                if (activity != null) {
                    ((Fragment) this.owner).startActivity(CatalogActivity.launcher.buildIntent(activity, CatalogItem.companion.defaultItem()));
                    return;
                }
                return;
            default:
                // Modes outside 0 to 3 throw a NullPointerException.
                throw null;
        }
    }
}
