/*
 * Builds a new navigation item from an item's display mode and project id, through one shared
 * instance.
 */
package app.projects.details

import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem

class NavigationItemCopyFunction : kotlin.jvm.functions.Function1<ProjectNavigationItem, ProjectNavigationItem> {
  override fun invoke(item: ProjectNavigationItem): ProjectNavigationItem {
    return item.run { ProjectNavigationItem(displayMode, projectId) }
  }

  companion object {
    val instance = NavigationItemCopyFunction()
  }
}
