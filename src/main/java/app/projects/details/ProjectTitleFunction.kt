/*
 * Picks the title string for a project navigation item from its display mode.
 */
package app.projects.details

import catalog.logs.CameraError.ErrorFactory
import app.ui.util.TextUtils
import app.util.AppUtils
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem

class ProjectTitleFunction(val fragment: ProjectFragment) : kotlin.jvm.functions.Function1<ProjectNavigationItem, String?> {

  override fun invoke(item: ProjectNavigationItem): String? {
    return when (item.displayMode) {
      ProjectNavigationItem.DisplayMode.PROJECT_LIST -> {
        AppUtils.getString(fragment, R.string.projects)
      }
      ProjectNavigationItem.DisplayMode.SINGLE_PROJECT -> {
        // Looks the project up by id in the controller's projects(false) list; if the controller
        // or a matching project is missing, the generic my-project string is used, otherwise the
        // name is shortened by TextUtils.
        val project = fragment.controller?.projects(false)?.firstOrNull { it.id() == item.projectId }
        (project?.let { TextUtils.shortenName(fragment.requireContext(), it.name(), null) }
            ?: AppUtils.getString(fragment, R.string.my_project))
      }
      ProjectNavigationItem.DisplayMode.SEARCH_RESULT -> {
        fragment.getString(R.string.search)
      }
      else -> {
        fragment.baseController.onError(ErrorFactory.create(IllegalArgumentException("Display mode not supported by clickable title")).camera)
        AppUtils.getString(fragment, R.string.projects)
      }
    }
  }
}
