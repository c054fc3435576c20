package app.fields.switches

import app.fields.switches.BaseNavigationController.BaseData
import app.furniture.projects.ProjectControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * Navigation controller of the projects screens (list, search results, single project), with
 * back, delete, search and sort buttons.
 */
interface AppProjectController : BaseNavigationController<ProjectNavigationItem, AppProjectController.ProjectButtons> {
    /** The navigation data of the projects. */
    fun data(): ProjectData

    /** The project service that creates, empties and saves projects. */
    fun core(): ProjectControllerImpl

    /** Whether the resources let this button be shown at all. */
    fun isButtonAvailable(button: ProjectButtons): Boolean

    fun initController(openingMode: BaseFragment.FragmentOpeningMode)

    fun displayProjectList()

    fun onProjectDeleteClicked(project: Project, position: Int)

    fun onProjectVisualizeClicked(project: Project, position: Int)

    fun emptyProject(project: Project, loadAfter: Boolean)

    fun removeAllProjects()

    fun requestProjectLoad(forSearch: Boolean)

    enum class ProjectButtons {
        BACK,
        DELETE,
        SEARCH,
        SORT
    }

    class ProjectData : BaseData<ProjectNavigationItem, ProjectButtons, ProjectSearch>() {
        override fun initSearch(): ProjectSearch = ProjectSearch()
    }
}
