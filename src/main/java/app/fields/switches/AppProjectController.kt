/*
 * Declares the projects navigation controller. It binds the navigation base to project items and
 * the four project buttons, and adds the project button callbacks. The forSearch flag of
 * requestProjectLoad and projects separates a search load from a full load. core gives direct
 * access to the project service.
 */
package app.fields.switches

import app.fields.switches.BaseNavigationController.BaseData
import app.furniture.projects.ProjectControllerImpl
import app.ui.callbacks.OnProjectButtonClicked
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * Navigation controller of the projects screens (list, search results, single project), with
 * back, delete, search and sort buttons.
 */
interface AppProjectController : BaseNavigationController<ProjectNavigationItem, AppProjectController.ProjectButtons>,
    OnProjectButtonClicked {
    /** The navigation data of the projects. */
    fun data(): ProjectData

    /** The project service that creates, empties and saves projects. */
    fun core(): ProjectControllerImpl

    /** Whether the resources let this button be shown at all. */
    fun isButtonAvailable(button: ProjectButtons): Boolean

    fun initController(openingMode: BaseFragment.FragmentOpeningMode)

    fun displayProjectList()

    /** The projects of the last load: the search results when [forSearch], else every project. */
    fun projects(forSearch: Boolean): Collection<Project>

    fun emptyProject(project: Project, loadAfter: Boolean)

    fun removeAllProjects()

    fun requestProjectLoad(forSearch: Boolean)

    /**
     * The buttons that isButtonAvailable is asked about and that the base controller is typed
     * with.
     */
    enum class ProjectButtons {
        BACK,
        DELETE,
        SEARCH,
        SORT
    }

    /**
     * Supplies the search type of the base navigation data: initSearch returns a new ProjectSearch
     * on each call.
     */
    class ProjectData : BaseData<ProjectNavigationItem, ProjectButtons, ProjectSearch>() {
        override fun initSearch(): ProjectSearch = ProjectSearch()
    }
}
