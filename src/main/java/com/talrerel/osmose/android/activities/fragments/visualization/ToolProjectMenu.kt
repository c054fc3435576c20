/*
 * Builds the project toolbox of the visualization from the state of the displayed project. In
 * onCreateView, menuMode reads that project through the service locator and decides which buttons
 * are added, each tagged with an index for ProjectMenuClickListener. startAction stores an action
 * as pending and shows the creation dialog. The dialog answers through onItemSelected, which runs
 * the pending action with the draft. The pending action is saved with the instance state, so it
 * survives a recreation while the dialog is open.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.StringRes
import app.analytics.ServiceLocator
import app.android.dialogs.ProjectCreationDialog
import app.catalog.categories.AppComponent
import app.configurator.state.ProjectDraft
import app.configurator.state.ProjectState
import app.fields.switches.AppProjectController
import app.fields.switches.BaseController
import app.furniture.projects.ProjectActions
import app.ui.listeners.ItemListener
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import unnamed.ProjectMenuClickListener

/**
 * The project toolbox of the visualization: its buttons depend on the project shown, not yet
 * saved (create it) or saved with a 3D room, a white page or a capture (duplicate, empty, delete
 * it). A creation goes through the project creation dialog.
 */
class ToolProjectMenu : BaseFragment<LinearLayout>(), ItemListener {

    /** What the menu offers, from the project shown. */
    enum class MenuMode {
        /**
         * Chosen when the project shown is not yet saved for the user.
         */
        CREATION,
        EDITION_ROOM,
        EDITION_WHITEPAGE,
        EDITION_CAPTURE
    }

    /** How a new project is made from the project shown. */
    enum class MenuAction {
        BASIC,
        FROM_SCRATCH,
        DUPLICATE
    }

    /** The projects controller of the activity; null while the menu is detached. */
    @JvmField
    var projectController: AppProjectController? = null

    /** The action waiting for the creation dialog to give the project's information. */
    private var pendingAction: MenuAction? = null

    /**
     * The root is the LinearLayout built in onCreateView, so the cast holds for views made here.
     */
    override fun createViewInternal(root: View): LinearLayout = root as LinearLayout

    /** The state of the project shown in the visualization. */
    fun projectState(): ProjectState = ServiceLocator.get<AppComponent>().stateManager.displayedState

    /** The mode of the menu for the project shown. */
    fun menuMode(): MenuMode {
        // Read anew on each call. The buttons follow the mode at the time the view is created and
        // are not rebuilt if the project changes afterwards.
        val project = projectState().project
        return if (!project.isSavedForUser()) {
            MenuMode.CREATION
        } else {
            // For example, USER_CAPTURE gives EDITION_CAPTURE, WHITEPAGE_DRAFT gives
            // EDITION_WHITEPAGE, and any other type gives EDITION_ROOM.
            when (project.environment().type()) {
                EnvironmentType.SERVER_CAPTURE, EnvironmentType.USER_CAPTURE -> MenuMode.EDITION_CAPTURE
                EnvironmentType.WHITEPAGE_CAPTURE, EnvironmentType.WHITEPAGE_DRAFT -> MenuMode.EDITION_WHITEPAGE
                else -> MenuMode.EDITION_ROOM
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Always the PROJECTS_IN_ACTIVITY controller, whatever the arguments carry. The nullable
        // cast turns a missing controller into null rather than failing.
        projectController = baseController.getController(BaseController.ControllerPlacement.PROJECTS_IN_ACTIVITY) as AppProjectController?
    }

    override fun onDetach() {
        projectController = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without saved state, no action is pending.
        pendingAction = savedInstanceState?.getSerializable(KEY_PENDING_ACTION) as MenuAction?
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored even when null, which restores as no pending action.
        outState.putSerializable(KEY_PENDING_ACTION, pendingAction)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val menu = LinearLayout(inflater.context)
        menu.orientation = LinearLayout.VERTICAL
        initViewContent(menu, savedInstanceState)
        // Each button's index picks its action in ProjectMenuClickListener.
        when (menuMode()) {
            MenuMode.CREATION -> {
                // Saved and unsaved projects use separate index sets. Duplicate is 0 for a room
                // but 4 for a white page or capture, and delete is 1 or 6.
                addButton(menu, R.string.project_menu_create, 2)
                addButton(menu, R.string.project_menu_from_scratch, 3)
            }
            MenuMode.EDITION_ROOM -> {
                addButton(menu, R.string.project_menu_duplicate, 0)
                addButton(menu, R.string.project_menu_empty, 5)
                addButton(menu, R.string.project_menu_delete, 1)
            }
            MenuMode.EDITION_WHITEPAGE, MenuMode.EDITION_CAPTURE -> {
                addButton(menu, R.string.project_menu_duplicate, 4)
                addButton(menu, R.string.project_menu_delete, 6)
            }
        }
        return menu
    }

    private fun addButton(menu: LinearLayout, @StringRes text: Int, index: Int) {
        val button = Button(menu.context)
        button.setText(text)
        button.setOnClickListener(ProjectMenuClickListener(index, this))
        // Each button fills the width, takes its own height and is stacked in the vertical layout.
        menu.addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /** The creation dialog gave the new project's information: the pending action makes it. */
    override fun onItemSelected(draft: ProjectDraft) {
        // An answer with no pending action is ignored. The action is cleared before it runs, so a
        // second answer does nothing.
        val action = pendingAction ?: return
        pendingAction = null
        val projects = ServiceLocator.get<ProjectActions>()
        when (action) {
            MenuAction.FROM_SCRATCH -> projects.createProjectFromScratch(projectState(), draft)
            // A basic creation and a duplicate both save the project shown as a new project.
            MenuAction.BASIC, MenuAction.DUPLICATE -> projects.createProject(projectState(), draft)
        }
    }

    companion object {
        private const val KEY_PENDING_ACTION = "ToolProjectMenu.pendingAction"

        fun newInstance(): ToolProjectMenu = ToolProjectMenu()

        /** Asks the information of the new project, then makes it as the action says. */
        @JvmStatic
        fun startAction(menu: ToolProjectMenu, action: MenuAction) {
            menu.pendingAction = action
            // The dialog is built for the project shown and placed in the child fragment manager
            // under a fixed tag. The menu receives its answer as the creation listener.
            val dialog = ProjectCreationDialog.newInstance(menu.requireContext(), menu.projectState().project)
            dialog.setCreationListener(menu)
            dialog.show(menu.childFragmentManager, "ToolProjectMenuCreationDialog")
        }
    }
}
