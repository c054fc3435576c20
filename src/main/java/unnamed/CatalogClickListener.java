/*
 * Opens a catalog view for the owner's origin item when clicked. The owner is a ScreenController;
 * its host controller and its origin must both be non-null, otherwise a NullPointerException is
 * thrown. Nothing happens while the controller is disabled or its activity is closing. Index 0
 * either notifies listeners of a search click or navigates to a search-results copy of the origin.
 * Index 1 opens an all-children copy, either in a new CatalogActivity or in the fragment
 * hierarchy.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import app.catalog.navigation.CatalogController;
import app.catalog.navigation.CatalogListener;
import app.catalog.controller.CatalogControllerImpl;
import app.navigation.FragmentNavigator;
import app.ui.util.AnimationType;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;

public final class CatalogClickListener implements View.OnClickListener {
    // 0 opens the search results, 1 opens all children.
    public final int index;
    public final Object owner;

    public CatalogClickListener(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Index 1 is handled in this branch first; any index other than 0 and 1 throws a
        // NullPointerException.
        if (this.index != 0) {
            if (this.index != 1) {
                throw null;
            }
            ScreenController screenController = (ScreenController) this.owner;
            CatalogController catalogController = screenController.host.controller;
            if (catalogController != null) {
                CatalogItem catalogItem = screenController.origin;
                CatalogControllerImpl catalogControllerImpl = (CatalogControllerImpl) catalogController;
                if (catalogItem == null) {
                    Intrinsics.throwJavaNpe("origin");
                    throw null;
                } else if (catalogControllerImpl.enabled && !catalogControllerImpl.getActivity().isClosing()) {
                    CatalogItem withKind = CatalogItem.Companion.withKind(catalogItem, CatalogItem.Kind.ALL_CHILDREN);
                    // In HOME display mode the all-children item opens in a new CatalogActivity,
                    // and the return skips the in-place hierarchy navigator.
                    if (catalogControllerImpl.displayMode() == CatalogController.DisplayMode.HOME) {
                        CatalogActivity.launcher.launch(catalogControllerImpl.getActivity(), withKind);
                        return;
                    }
                    FragmentNavigator<CatalogItem> fragmentNavigator = catalogControllerImpl.data().hierarchy;
                    // Without a hierarchy navigator the click has no effect.
                    if (fragmentNavigator == null) {
                        return;
                    }
                    fragmentNavigator.displayItem(withKind, AnimationType.ANIMATE);
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            ScreenController screenController = (ScreenController) this.owner;
            CatalogController catalogController = screenController.host.controller;
            if (catalogController != null) {
                CatalogItem catalogItem = screenController.origin;
                CatalogControllerImpl catalogControllerImpl = (CatalogControllerImpl) catalogController;
                if (catalogItem == null) {
                    Intrinsics.throwJavaNpe("origin");
                    throw null;
                } else if (catalogControllerImpl.enabled && !catalogControllerImpl.getActivity().isClosing()) {
                    // An origin that already is a search-results item is not wrapped again; every
                    // registered CatalogListener is told the search button was clicked instead of
                    // navigating.
                    if (catalogItem.getKind() == CatalogItem.Kind.SEARCH_RESULTS) {
                        for (CatalogListener listener : catalogControllerImpl.observers.listeners) {
                            listener.onSearchButtonClicked();
                        }
                        return;
                    }
                    FragmentNavigator<CatalogItem> fragmentNavigator = catalogControllerImpl.data().hierarchy;
                    if (fragmentNavigator != null) {
                        fragmentNavigator.displayItem(CatalogItem.Companion.withKind(catalogItem, CatalogItem.Kind.SEARCH_RESULTS), AnimationType.ANIMATE);
                    }
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }
}
