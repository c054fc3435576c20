/*
 * Handles the back and search buttons of a project list. It reaches the ProjectControllerImpl
 * through the ProjectHolder owner's outer fragment and reads the holder's navigation item as the
 * origin. Mode 0 tells every lifecycle listener to navigate back. Mode 1 refreshes the listeners
 * when the origin is already a search result, or otherwise displays a new search-result item in
 * the navigation hierarchy. Both modes act only while the controller is enabled and its navigation
 * item is not the root.
 */
package unnamed;

import android.view.View;

import app.fields.switches.AppProjectController;
import app.fields.switches.ControllerLifecycle;
import app.catalog.controller.ProjectControllerImpl;
import app.navigation.FragmentNavigator;
import app.ui.util.AnimationType;
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem;
import kotlin.jvm.internal.Intrinsics;

public final class ProjectSearchClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;

    public ProjectSearchClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        if (i == 0) {
            // A missing controller throws a NullPointerException instead of ignoring the click.
            AppProjectController appProjectController = ((ProjectHolder) this.owner).outer.controller;
            if (appProjectController != null) {
                ProjectNavigationItem projectNavigationItem = ((ProjectHolder) this.owner).item;
                ProjectControllerImpl projectControllerImpl = (ProjectControllerImpl) appProjectController;
                // The origin item is required; a null item throws with the name "origin".
                if (projectNavigationItem == null) {
                    Intrinsics.throwJavaNpe("origin");
                    throw null;
                }
                // Going back is skipped when the controller is disabled, at the root, or the
                // origin shows a single project. An enabled controller on a non-root item with a
                // SEARCH_RESULT origin still notifies the listeners.
                if (projectControllerImpl.enabled && !projectControllerImpl.getNavigationItem().isRoot()
                        && projectNavigationItem.getDisplayMode() != ProjectNavigationItem.DisplayMode.SINGLE_PROJECT) {
                    // Every registered lifecycle listener receives onNavigateBack, in the order
                    // getAll returns them.
                    for (ControllerLifecycle controllerLifecycle : projectControllerImpl.lifecycleListeners.getAll()) {
                        controllerLifecycle.onNavigateBack();
                    }
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else if (i == 1) {
            AppProjectController appProjectController = ((ProjectHolder) this.owner).outer.controller;
            if (appProjectController != null) {
                ProjectNavigationItem projectNavigationItem = ((ProjectHolder) this.owner).item;
                ProjectControllerImpl projectControllerImpl = (ProjectControllerImpl) appProjectController;
                if (projectNavigationItem == null) {
                    Intrinsics.throwJavaNpe("origin");
                    throw null;
                } else if (!projectControllerImpl.enabled || projectControllerImpl.getNavigationItem().isRoot()) {
                } else {
                    // When the origin already shows results, the listeners are refreshed in place
                    // and no further search-result item is displayed.
                    if (projectNavigationItem.getDisplayMode() == ProjectNavigationItem.DisplayMode.SEARCH_RESULT) {
                        for (ControllerLifecycle controllerLifecycle : projectControllerImpl.lifecycleListeners.getAll()) {
                            controllerLifecycle.refresh();
                        }
                        return;
                    }
                    // The hierarchy navigator may be null, and then nothing is displayed.
                    FragmentNavigator<ProjectNavigationItem> fragmentNavigator = projectControllerImpl.getNavigationState().hierarchy;
                    if (fragmentNavigator != null) {
                        // A new SEARCH_RESULT item is displayed with animation each time search is
                        // opened from a view that is not a result.
                        fragmentNavigator.displayItem(new ProjectNavigationItem(ProjectNavigationItem.DisplayMode.SEARCH_RESULT), AnimationType.ANIMATE);
                    }
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            // Any mode other than 0 or 1 throws a NullPointerException.
            throw null;
        }
    }
}
