/*
 * Runs the project list screen. It loads either the full project list or the search-filtered list
 * from the projects data layer, observes the results on the main thread and stores them. It then
 * tells the list listeners and enables or disables the toolbar buttons for the current navigation
 * mode. Deleting one project, deleting all projects and emptying a project each go through a
 * confirmation dialog whose button lambda reads a pending target stored in a field just before the
 * dialog is shown. onStart dismisses leftover dialogs, onStop detaches their callbacks, and
 * restoring state clears the pending targets.
 */
package com.talrerel.osmose.android.activities.controllers

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import app.util.AppUtils
import com.google.common.base.Optional
import androidx.lifecycle.Lifecycle
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.analytics.ConfiguratorSettings.Refreshable
import app.android.dialogs.AbstractDialog
import app.android.dialogs.ConfirmationDialog
import app.catalog.controller.BaseNavigationControllerImpl
import app.catalog.controller.FragmentController
import app.configuration2.ProjectData
import app.datalayer.AppSession
import app.datalayer.DataLayer
import app.fields.switches.AppProjectController
import app.fields.switches.AppProjectController.ProjectButtons
import app.fields.switches.BaseController
import app.fields.switches.BaseNavigationController
import app.fields.switches.ControllerLifecycle
import app.navigation.projects.ProjectFragmentFactory
import com.talrerel.osmose.android.interfaces.controllers.ProjectListListener
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem.DisplayMode
import app.cache.ConfiguratorOpener
import app.furniture.projects.ProjectControllerImpl
import catalog.logs.CameraError.ErrorFactory
import app.analytics.ServiceLocator
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.HashSet

class AppProjectControllerImpl(val instanceKey: BaseController.ControllerPlacement) :
    BaseNavigationControllerImpl<ProjectNavigationItem, ProjectButtons, ProjectSearch>(instanceKey), AppProjectController {
    /**
     * Registry of attached listeners, split by interface; the list listeners here are told when
     * loads and deletions finish.
     */
    private val listeners = ProjectListeners()

    /**
     * Full list from the last non-search load; replaced as a whole only when a load completes.
     */
    private var projects: Collection<Project> = Lists.newArrayList()
    /**
     * Result of the last search load; replaced as a whole, so it stays as it was when a search
     * load fails.
     */
    private var filteredProjects: Collection<Project> = Lists.newArrayList()

    /**
     * Set before the delete dialog is shown and read by its positive button; cleared on cancel,
     * after a successful deletion and on state restore.
     */
    internal var projectToDelete: Project? = null
    /**
     * Holds the copied project and the loadAfter flag until the empty dialog is answered.
     */
    private var projectToEmpty: Pair<Project, Boolean>? = null

    /**
     * Positive registers the delete-all work with helper under the REMOVE key; negative does
     * nothing; any other button is only logged.
     */
    private val deleteAllProjects: (DialogInterface, Int) -> Unit = { _, which ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> helper.add(ProjectAction.REMOVE, deleteAllAction())
            DialogInterface.BUTTON_NEGATIVE -> Unit
            else -> Log.i("ProjectController", "Empty dialog button not handled.")
        }
    }

    private val deleteOneProject: (DialogInterface, Int) -> Unit = { _, which ->
        when (which) {
            // With no pending target the positive button has no effect.
            DialogInterface.BUTTON_POSITIVE -> projectToDelete?.let { helper.add(ProjectAction.REMOVE, deleteOneAction(it)) }
            DialogInterface.BUTTON_NEGATIVE -> projectToDelete = null
            else -> Log.i("ProjectController", "Empty dialog button not handled.")
        }
    }

    private val emptyProject: (DialogInterface, Int) -> Unit = { _, which ->
        when (which) {
            // Hands the stored copy and its loadAfter flag to the core controller.
            DialogInterface.BUTTON_POSITIVE -> projectToEmpty?.let { core().emptyProjectNow(it.first, it.second) }
            DialogInterface.BUTTON_NEGATIVE -> projectToEmpty = null
            else -> Log.i("ProjectController", "Empty dialog button not handled.")
        }
    }

    /**
     * Pending targets are dropped on restore, because onStart dismisses any dialog that could have
     * confirmed them.
     */
    override fun onRetrieveInstanceStateInternal(savedState: Bundle) {
        projectToDelete = null
        projectToEmpty = null
    }

    /**
     * Nothing is saved, since pending targets are not meant to survive recreation.
     */
    override fun onSaveInstanceStateInternal(outState: Bundle) {}

    override fun data(): AppProjectController.ProjectData {
        // The cast holds because createData supplies a ProjectData.
        return data as AppProjectController.ProjectData
    }

    override fun core(): ProjectControllerImpl {
        // Fetched from the service locator on each call rather than kept in a field.
        return ServiceLocator.get<ProjectControllerImpl>()
    }

    /**
     * Only SORT and SEARCH depend on boolean resources; every other button is always reported as
     * available.
     */
    override fun isButtonAvailable(button: ProjectButtons): Boolean {
        when (button) {
            ProjectButtons.SORT -> return this.getBoolean(R.bool.enable_project_sort)
            ProjectButtons.SEARCH -> return this.getBoolean(R.bool.enable_project_search)
            else -> return true
        }
    }

    /**
     * Search callers get the filtered list; all others get the full list.
     */
    override fun projects(forSearch: Boolean): Collection<Project> = if (forSearch) filteredProjects else projects

    /**
     * The project opens in its own screen.
     */
    override fun onModeSelected(project: Project) {
        // Switches the navigator to single-project mode keyed by the project id; with no navigator
        // nothing happens.
        data().navigation?.displayItem(ProjectNavigationItem(DisplayMode.SINGLE_PROJECT, project.id()))
    }

    override fun displayProjectList() {
        // The list is shown only while the controller is enabled and the activity is at least
        // started; with no navigator nothing happens.
        if (this.isReady && this.getActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            val navigation = this.data().navigation
            if (navigation != null) {
                navigation.displayItem(ProjectNavigationItem(DisplayMode.PROJECT_LIST))
            }

        }
    }

    override fun onStart() {
        // super.onStart runs first, then each dialog tag is looked up and dismissed if found.
        super.onStart()
        // Dialogs left over from a previous instance are closed
        var dialog = getActivity.supportFragmentManager.findFragmentByTag(ProjectDialogs.DELETE_ALL.tag(this)) as ConfirmationDialog?
        if (dialog != null) {
            dialog.dismiss()
        }

        dialog = getActivity.supportFragmentManager.findFragmentByTag(ProjectDialogs.DELETE_SINGLE.tag(this)) as ConfirmationDialog?
        if (dialog != null) {
            dialog.dismiss()
        }

        dialog = getActivity.supportFragmentManager.findFragmentByTag(ProjectDialogs.EMPTY.tag(this)) as ConfirmationDialog?
        if (dialog != null) {
            dialog.dismiss()
        }

    }

    override fun createData(): BaseNavigationController.BaseData<ProjectNavigationItem, ProjectButtons, ProjectSearch> {
        return AppProjectController.ProjectData()
    }

    override fun reloadOldState() {
        // Rebuilds the navigator on top of the stored container for this controller's placement.
        data().navigation = ProjectFragmentFactory(data().navigationContainer, this, this, instanceKey)
    }

    override fun onProjectDeleteClicked(project: Project, position: Int) {
        // The target is stored before the dialog exists, so the positive button always finds it.
        projectToDelete = project
        val deleteDialog = ConfirmationDialog.newInstance(true, AppUtils.getString(this, R.string.delete, *arrayOfNulls(0)), AppUtils.getString(this, R.string.sentence_delete_project_warning, *arrayOfNulls(0)), AppUtils.getString(this, R.string.delete, *arrayOfNulls(0)))
        deleteDialog.buttonListener = deleteOneProject
        deleteDialog.show(getActivity.supportFragmentManager, ProjectDialogs.DELETE_SINGLE.tag(this))
    }

    override fun emptyProject(project: Project, loadAfter: Boolean) {
        // A copy is kept together with loadAfter, so the confirmed action works on the state
        // captured here.
        projectToEmpty = Pair(project.copy(), loadAfter)
        val deleteDialog = ConfirmationDialog.newInstance(true, AppUtils.getString(this, R.string.empty, *arrayOfNulls(0)), AppUtils.getString(this, R.string.sentence_empty_project_warning, *arrayOfNulls(0)), AppUtils.getString(this, R.string.empty, *arrayOfNulls(0)))
        deleteDialog.buttonListener = emptyProject
        deleteDialog.show(getActivity.supportFragmentManager, ProjectDialogs.EMPTY.tag(this))
    }

    /**
     * No target is stored, because the delete-all action takes no arguments.
     */
    override fun removeAllProjects() {
        val deleteDialog = ConfirmationDialog.newInstance(true, AppUtils.getString(this, R.string.delete, *arrayOfNulls(0)), AppUtils.getString(this, R.string.delete_all_project_confirmation, *arrayOfNulls(0)), AppUtils.getString(this, R.string.delete, *arrayOfNulls(0)))
        deleteDialog.buttonListener = deleteAllProjects
        deleteDialog.show(getActivity.supportFragmentManager, ProjectDialogs.DELETE_ALL.tag(this))
    }

    override fun onNavigationItemChanged(item: ProjectNavigationItem) {
        // Buttons are only updated while the controller is ready. For example, PROJECT_LIST with 3
        // projects gives BACK off, DELETE on, and SEARCH and SORT on if available. SEARCH_RESULT
        // with no matches gives BACK on, DELETE off, SORT off, and SEARCH on if available and
        // forced. SINGLE_PROJECT turns off everything except BACK.
        if (this.isReady) {
            val displayMode = item.displayMode
            this.data().buttons.setRawState(ProjectButtons.BACK, displayMode != DisplayMode.PROJECT_LIST)
            val showList = if (displayMode == DisplayMode.PROJECT_LIST) !projects.isEmpty() else displayMode == DisplayMode.SEARCH_RESULT && !filteredProjects.isEmpty()
            this.data().buttons.setRawState(ProjectButtons.DELETE, displayMode == DisplayMode.PROJECT_LIST && showList)
            this.data().buttons.setRawState(ProjectButtons.SEARCH, this.isButtonAvailable(ProjectButtons.SEARCH) && (displayMode == DisplayMode.SEARCH_RESULT || showList))
            this.data().buttons.setForced(ProjectButtons.SEARCH, item.displayMode == DisplayMode.SEARCH_RESULT)
            this.data().buttons.setRawState(ProjectButtons.SORT, this.isButtonAvailable(ProjectButtons.SORT) && showList)
        }
    }

    override fun onProjectVisualizeClicked(project: Project, position: Int) {
        // Open failures are wrapped by ErrorFactory with the project attached and passed to the
        // activity's onError.
        ConfiguratorOpener.displayProject(helper, Consumer<Throwable> { throwable ->
            val activity = getActivity
            val error = ErrorFactory.create(throwable)
            error.setProject(project)
            activity.onError(error.camera)
        }, project)
    }

    /**
     * With forSearch set, an inactive search state yields an empty stream, so no load runs and
     * only the completion callback fires.
     */
    override fun requestProjectLoad(forSearch: Boolean) {
        val projectsObservable: Flowable<Project>
        if (forSearch) {
            if (this.data().searchState.isActivated) {
                projectsObservable = projectData().getProjects(true, Optional.of(this.data().searchState))
            } else {
                projectsObservable = Flowable.empty()
            }
        } else {
            projectsObservable = projectData().getProjects(true, Optional.absent())
        }

        // Items collect here on the main thread and are only handed over on completion, so a
        // failed load never replaces the current list.
        val loaded = ArrayList<Project>()
        // Registered with helper under the DATA key, the same key every load uses.
        helper.add(AppProjectSubscriptions.DATA) {
            projectsObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { loaded.add(it) }, projectsLoadFailed(), projectsLoadCompleted(forSearch, loaded))
        }
    }

    /**
     * The cast assumes the PROJECTS data layer returns a ProjectData.
     */
    private fun projectData(): ProjectData =
        AppSession.dataLayer().dataFor(DataLayer.DataLayerType.PROJECTS) as ProjectData

    /**
     * The loaded list replaces the full or the filtered list, then the list listeners and the
     * buttons are told.
     */
    private fun projectsLoadCompleted(forSearch: Boolean, loaded: List<Project>) = Action {
        // The forSearch flag decides which list is replaced; an empty result still replaces it.
        if (forSearch) {
            filteredProjects = loaded
        } else {
            projects = loaded
        }
        listeners.projects.forEach { it.onProjectListReady(forSearch) }
        // reloadSearch runs after the listeners have seen the new list.
        reloadSearch()
    }

    /**
     * Shared error handler for loads and deletions; it forwards the error's camera value to the
     * activity.
     */
    private fun projectsLoadFailed() = Consumer<Throwable> { throwable ->
        getActivity.onError(ErrorFactory.create(throwable).camera)
    }

    /**
     * Deletes every visible project; once done the list listeners are told and the projects
     * refreshed.
     */
    private fun deleteAllAction(): () -> Disposable = {
        projectData().deleteAllProjects(true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { }, projectsLoadFailed(), Action {
                // Runs only on completion; on failure the error handler runs instead and no
                // listener is told.
                listeners.projects.forEach { it.onAllProjectsDeleted() }
                getActivity.refreshContent(Refreshable.PROJECTS)
            })
    }

    /**
     * Deletes one project; once done the pending target is cleared, the list listeners are told
     * and the projects refreshed.
     */
    private fun deleteOneAction(project: Project): () -> Disposable = {
        projectData().deleteProjects(Lists.newArrayList(project.id()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { }, projectsLoadFailed(), Action {
                // The target is cleared only after a successful deletion, so a failure leaves it
                // set.
                projectToDelete = null
                listeners.projects.forEach { it.onProjectDeleted(project) }
                getActivity.refreshContent(Refreshable.PROJECTS)
            })
    }

    /**
     * A listener that implements both interfaces goes into both sets; the HashSets ignore
     * duplicate attachments.
     */
    class ProjectListeners {
        val buttons = HashSet<ControllerLifecycle>()
        val projects = HashSet<ProjectListListener>()

        /**
         * Accepts Any and sorts by type; objects matching neither interface are ignored here.
         */
        fun addListener(listener: Any) {
            if (listener is ControllerLifecycle) {
                buttons.add(listener)
            }

            if (listener is ProjectListListener) {
                projects.add(listener)
            }

        }
    }

    enum class ProjectDialogs {
        DELETE_ALL,
        DELETE_SINGLE,
        EMPTY;

        /**
         * Every dialog is shown and looked up by this tag, so show, dismiss and detach all use the
         * same name.
         */
        fun tag(controller: FragmentController): String {
            return controller.tagFor("ProjectControllerDialog-" + this.name)
        }
    }

    override fun onStop() {
        // Dialogs must not keep calling back into this controller once it is stopped
        ProjectDialogs.values().forEach {
            (getActivity.supportFragmentManager.findFragmentByTag(it.tag(this)) as AbstractDialog?)?.buttonListener = null
        }
        // Callbacks are detached before super.onStop runs.
        super.onStop()
    }

    override fun initController(openingMode: BaseFragment.FragmentOpeningMode) {
        // Delegates with fixed arguments and no extra data.
        this.initControllerInternal(-1, openingMode, null)
    }

    override fun attachListener(listener: Any) {
        listeners.addListener(listener)
        super.attachListener(listener)
    }

    override fun detachListener(listener: Any) {
        // Removal is attempted in both sets without a type check; removing an absent listener
        // changes nothing.
        listeners.buttons.remove(listener)
        listeners.projects.remove(listener)
        super.detachListener(listener)
    }

    /**
     * Subscription key shared by full and search loads.
     */
    enum class AppProjectSubscriptions {
        DATA
    }

    /**
     * Subscription key shared by single and all-project deletions.
     */
    enum class ProjectAction {
        REMOVE
    }
}
