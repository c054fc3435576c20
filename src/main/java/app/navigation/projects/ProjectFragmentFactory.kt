/*
 * Maps project navigation items to fragments for a FragmentNavigator. generateFragment picks a
 * list or details fragment from the item's display mode, and getTag builds a string key from the
 * item and the target controller. Both methods use the controller placement held by the base
 * navigator, so the same item gives different fragments and tags in different placements.
 */
package app.navigation.projects

import androidx.fragment.app.Fragment
import app.fields.switches.BaseController.ControllerPlacement
import app.fields.switches.ItemListView
import app.navigation.FragmentNavigator
import app.navigation.FragmentNavigator.FragmentManagerProvider
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectListFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem.DisplayMode

class ProjectFragmentFactory(
        containerId: Int,
        listener: ItemListView<ProjectNavigationItem>,
        fragmentManagerProvider: FragmentManagerProvider,
        targetedController: ControllerPlacement)
    : FragmentNavigator<ProjectNavigationItem>(containerId, listener, fragmentManagerProvider, targetedController) {

    /**
     * Builds the fragment for a navigation item.
     */
    override fun generateFragment(navigationItem: ProjectNavigationItem): Fragment {
        val projectNavigationItem = navigationItem
        // Project list and search result modes both build a ProjectListFragment and differ only in
        // the item passed in; any other mode throws IllegalArgumentException.
        return when(projectNavigationItem.displayMode) {
            DisplayMode.PROJECT_LIST -> ProjectListFragment.newInstance(targetedController, projectNavigationItem)
            DisplayMode.SEARCH_RESULT -> ProjectListFragment.newInstance(targetedController, projectNavigationItem)
            // Single-project mode requires a non-null projectId; a null id throws
            // NullPointerException here.
            DisplayMode.SINGLE_PROJECT -> ProjectDetailsFragment.newInstance(targetedController, projectNavigationItem.projectId!!)
            else ->
                throw IllegalArgumentException("Unsupported content type : ${projectNavigationItem.displayMode}")
        }
    }

    override fun getTag(navigationItem: ProjectNavigationItem): String {
        val projectNavigationItem = navigationItem

        // For id 7 in SINGLE_PROJECT mode the tag is NavigationFragmentTag_7_SINGLE_PROJECT_
        // followed by the controller name. With no id the two underscores run together, as in
        // NavigationFragmentTag__PROJECT_LIST_.
        return StringBuilder()
                .append("NavigationFragmentTag_")
                .also {
                    if (projectNavigationItem.projectId != null) {
                        it.append(projectNavigationItem.projectId)
                    }
                }
                .append("_").append(projectNavigationItem.displayMode.name)
                .append("_").append(targetedController.name)
                .toString()
    }
}
