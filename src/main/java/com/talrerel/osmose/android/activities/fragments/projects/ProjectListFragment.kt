/*
 * Lists either all saved projects or the search results, depending on the navigation item in the
 * arguments. The fragment registers itself with the AppProjectController in onAttach, and builds a
 * ProjectAdapter in onCreate that reports to the same controller. It asks for a load on every
 * onStart. The controller answers through onProjectListReady, whose result is applied only when it
 * matches this list's kind, and each deletion triggers a new load. onDetach unregisters and clears
 * the controller.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.fields.switches.AppProjectController
import app.fields.switches.BaseController
import app.list.RecyclerBuilder
import app.photo.adapter.ProjectAdapter
import app.ui.widgets.FragmentViewContent
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.ProjectListListener
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * The list of the saved projects, or of the projects that the search found; a row opens the
 * project, its buttons delete it or show it in 3D.
 */
class ProjectListFragment : BaseFragment<ProjectListFragment.ProjectListView>(), ProjectListListener {
    /**
     * Set in onAttach and nulled in onDetach; the !! uses in between rely on that order.
     */
    internal var controller: AppProjectController? = null
    private var adapter: ProjectAdapter? = null

    /** Whether this list shows the search results rather than every project. */
    private val forSearch: Boolean
        get() = (requireArguments().getSerializable(ITEM_KEY) as ProjectNavigationItem).displayMode ==
            ProjectNavigationItem.DisplayMode.SEARCH_RESULT

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller depends on the placement that newInstance stored in the arguments.
        controller = baseController.getController(targetedController) as AppProjectController
        controller!!.attachListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs after onAttach, so the controller is already set when the adapter takes it
        // as its listener.
        adapter = ProjectAdapter(this, 0).also { it.addListener(controller!!) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.basic_recycler, container, false)
        initViewContent(view, savedInstanceState)
        withViewSafe {
            recycler.setHasFixedSize(true)
            addRecyclerBuilder(RecyclerBuilder.createListFor(recycler, adapter!!, RecyclerView.VERTICAL))
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Requested at each start, so a list that comes back on screen is reloaded.
        controller!!.requestProjectLoad(forSearch)
    }

    override fun onDetach() {
        controller!!.detachListener(this)
        controller = null
        super.onDetach()
    }

    override fun createViewInternal(root: View): ProjectListView = ProjectListView(root)

    /**
     * Only the load of the list this fragment shows replaces its rows.
     */
    override fun onProjectListReady(forSearch: Boolean) {
        // A load of the other kind is ignored, so search results never replace the full list, nor
        // the reverse.
        if (forSearch != this.forSearch) return
        val projectAdapter = adapter ?: return
        // Each project is wrapped by the adapter's contentItem, and the rows are replaced
        // asynchronously.
        projectAdapter.setItemsAsync(controller!!.projects(forSearch).map { projectAdapter.contentItem(it) })
    }

    override fun onProjectDeleted(deletedProject: Project) {
        // The deleted row is not removed by hand; a fresh load rebuilds the whole list.
        controller!!.requestProjectLoad(forSearch)
    }

    override fun onAllProjectsDeleted() {
        controller!!.requestProjectLoad(forSearch)
    }

    class ProjectListView(root: View) : FragmentViewContent(root) {
        internal val recycler: RecyclerView by lazy { findView<RecyclerView>(R.id.recycler)!! }
    }

    companion object {
        private const val ITEM_KEY = "PROJECT_NAVIGATION_ITEM"

        fun newInstance(placement: BaseController.ControllerPlacement, item: ProjectNavigationItem): ProjectListFragment {
            val fragment = ProjectListFragment()
            val arguments = Bundle()
            // Any placement other than PROJECTS_IN_ACTIVITY opens the list in drawer mode, as
            // the other projects screens do.
            val openingMode = if (placement === BaseController.ControllerPlacement.PROJECTS_IN_ACTIVITY)
                FragmentOpeningMode.NORMAL else FragmentOpeningMode.DRAWER
            BaseFragment.putArguments(arguments, openingMode, placement)
            // The whole item is stored as Serializable, and forSearch reads its display mode back
            // on each access.
            arguments.putSerializable(ITEM_KEY, item)
            fragment.arguments = arguments
            return fragment
        }
    }
}
