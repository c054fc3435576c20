package app.catalog.controller

import android.content.DialogInterface
import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.CartActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.android.dialogs.AbstractDialog
import app.android.dialogs.ProjectCreationDialog
import app.fields.switches.BaseController
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.interfaces.controllers.RecapListener
import app.ui.listeners.ItemListener
import com.talrerel.osmose.android.maga.R
import app.ui.util.UrlLauncher
import app.ui.util.SenderStyleResolver
import app.furniture.projects.ProjectSendType as SenderVersion
import ui.listeners.ConfiguratorInputsListener.Inputs
import app.configurator.state.ProjectDraft
import app.configurator.state.ProjectState
import app.cache.SubscriptionRegistry
import app.analytics.ConfiguratorSettings
import app.analytics.ServiceLocator
import app.catalog.categories.AppComponent
import app.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import app.download.DocumentFiles
import java.io.File
import io.reactivex.Completable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * Recap controller implementation.
 */
class RecapControllerImpl(instanceKey: BaseController.ControllerPlacement)
        : BaseControllerImpl(instanceKey), RecapController {

    private enum class RecapSubscription {
        PROJECT_PREPARATION
    }

    internal val subscriptions = SubscriptionRegistry()

    val listeners = HashSet<RecapListener>()

    /**
     * Keyed by configuration; a true value marks the configuration as selected for the recap, and
     * only selected ones are turned into recap views.
     */
    val configurations: ConcurrentMap<Configuration, Boolean> = ConcurrentHashMap<Configuration, Boolean>()

    var displayedConfig = Optional.absent<Configuration>()

    var viewState = RecapController.ViewState.LIST

    internal var state: ProjectState? = null

    // Store data until the user has chosen an action.
    internal val pendingData = ProjectDraft()
    /**
     * Decides which finish action runs once the project name is entered; only ADD_TO_CART and the
     * two direct-send inputs are accepted, any other value throws.
     */
    internal var pendingDataOrigin = Inputs.ADD_TO_CART

    // The callback of the project name creation dialog.
    internal val projectNameListener = object : ItemListener {

        override fun onItemSelected(creationInfo: ProjectDraft) {

            // Merges the dialog's data into the pending data so that fields already stored, such
            // as the photo path, are kept.
            pendingData.mergeFrom(creationInfo)

            takeFinishAction()

        }

    }

    // When the project name dialog is cancelled, the pending project photo is deleted.
    internal val projectNameCancelListener: (DialogInterface, Int) -> Unit = { _, which ->

        // Cancel
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Only the negative button deletes the photo; other dismiss buttons leave the pending
            // photo in place.
            clearProjectPhoto()
        }

    }

    enum class RecapDialog {

        PROJECT_NAME;

        fun tag(controller: BaseControllerImpl): String {

            // Prefixes the tag through the controller so each controller instance finds only its
            // own dialog in the shared fragment manager.
            return controller.key("RecapControllerDialog-$name")

        }

    }

    override fun clearListeners() {

        // Subscriptions are disposed before the dialog listeners are cleared, so no running
        // preparation calls back into a detached controller.
        subscriptions.disposeAll()

        for (tag in RecapDialog.values()) {

            val fragment = context().supportFragmentManager
                    .findFragmentByTag(tag.tag(this))

            (fragment as AbstractDialog?)?.clearListeners()

        }

    }

    override fun onStart() {

        // After the activity is recreated the name dialog may still be shown; its listeners are
        // attached again here because the restored fragment does not hold them.
        RecapDialog.PROJECT_NAME.tag(this)
                .let { context().supportFragmentManager.findFragmentByTag(it) as ProjectCreationDialog? }
                ?.apply {

                    setCreationListener(projectNameListener)

                    buttonListener = projectNameCancelListener

                }

    }

    override fun configurations(): Map<Configuration, Boolean> {

        return configurations

    }

    override fun displayedConfiguration(): Optional<Configuration> {

        return displayedConfig

    }

    override fun goToCart() {

        context().startActivity(CartActivity.newIntent(context()))

    }

    override fun hasSelectedConfigs(): Boolean {

        // False when there are no configurations, and false when every configuration is
        // unselected.
        return configurations.values.contains(true)

    }

    override fun init() {

        // Guarded so the home behavior is set only on the first call while the controller is
        // disabled.
        if (!ready) {

            setHomeBehavior(BaseFragment.FragmentOpeningMode.NORMAL)

            ready = true

        }

    }

    /**
     * Updates the saved views.
     */
    fun notifyUpdateView() {

        for (listener in listeners) {

            listener.requestViewUpdate()

            listener.requestTotalPriceUpdate()

        }

    }

    /**
     * Gets the sender matching the pending data origin.
     *
     * @return the associated sender (main or secondary) or absent when adding to the cart.
     */
    internal fun associatedSenderVersion(): Optional<SenderVersion> {

        val res = when (pendingDataOrigin) {

            // Adding to the cart uses no sender, so the result is absent.
            Inputs.ADD_TO_CART                        -> null

            Inputs.DIRECT_SEND_BUTTON_MAIN            -> SenderStyleResolver.resolveMainSender(context())

            Inputs.DIRECT_SEND_BUTTON_SECONDARY       -> SenderStyleResolver.resolveSecondarySender(context())

            else -> throw IllegalArgumentException("Unsuported origin : ${pendingDataOrigin.name}")

        }

        return Optional.fromNullable(res)

    }

    /**
     * Runs the action matching the pending data origin once the project name has been entered.
     */
    internal fun takeFinishAction() {

        // User has chosen what to do.
        when (pendingDataOrigin) {

            Inputs.ADD_TO_CART                        -> {

                val configurationUIPayloads = ArrayList<ProjectRecapView>()

                // Cart version
                subscriptions.replace(RecapSubscription.PROJECT_PREPARATION,

                        ProjectPreparation(
                                this,
                                configurationUIPayloads,
                                Optional.of(state!!.project.copy())))

            }

            Inputs.DIRECT_SEND_BUTTON_MAIN, Inputs.DIRECT_SEND_BUTTON_SECONDARY -> {

                // Direct send version

                val configRecapViewPayloads = ArrayList<ProjectRecapView>()

                // Calling get() is only valid here because both direct-send inputs map to a
                // sender; an absent preference would throw.
                val sender = associatedSenderVersion()
                        .get()

                if (SenderVersion.FURNITURE_LINK == sender) {
                    // Furniture link version
                    if (state!!.hasUniqueFurnitureLink()) {

                        UrlLauncher.openUrl(
                                context(),
                                state!!.project
                                        .basicConfigurations()
                                        .first()
                                        .furniture()
                                        .url().get())

                    }

                } else {

                    // Replacing under the same key disposes any preparation still running, so only
                    // one runs at a time.
                    subscriptions.replace(
                            RecapSubscription.PROJECT_PREPARATION,

                            ProjectPreparationInvoker(
                                    this,
                                    configRecapViewPayloads,
                                    sender))

                }

            }

            else -> throw IllegalArgumentException("Unsuported origin : ${pendingDataOrigin.name}")

        }

    }

    /**
     * Names the pending project if needed, merges it into the project state and fills the output list
     * with the recap views of the selected configurations.
     *
     * @param configurationUIPayloads : output param
     */
    internal fun projectPreparation(
            configurationUIPayloads: MutableList<ProjectRecapView>,
    ): Completable {

        return Completable

                .fromAction {

                    // Fill name text if unfilled.
                    pendingData.name =
                            if (pendingData.name.isEmpty())
                                AppUtils.getString(this, R.string.my_project)
                            else pendingData.name

                    // Requires state to be set; a null state throws here.
                    val project = state!!.initProjectFromCreationInfo(pendingData)

                    for ((config, value) in configurations) {

                        if (value) {

                            // Sets the id to -1 on a copy of the selected configuration, so the
                            // configuration of the project (a key of the map) keeps its id.
                            val configCopy = config.copy()
                            configCopy.setId(-1L)

                            val configUIProject = ProjectRecapView.classicUsage(configCopy, project.project)

                            configurationUIPayloads.add(configUIProject)

                        }

                    }

                }

    }

    /**
     * Saves the projects of the sent recap views and propagates each saved project.
     */
    internal fun onSendingSuccessfull(items: List<ProjectRecapView>) {

        // One save per project of the sent views.
        for (project in items.distinctBy { it.project() }) {

            // Checked on every loop pass, so after the first save updates the state a later group
            // is no longer treated as new.
            val isNewProject = !state!!.project.isSavedForUser()

            val savedProject = DataLayer.projects()
                    .handleProjectFinishNow(project.project(), Optional.of(state!!.project), isNewProject)

            // Data-change notifications go out only while the controller is enabled; the save
            // itself always happens.
            if (ready) {

                context().refreshContent(ConfiguratorSettings.Refreshable.PROJECTS)

            }

            // A null saved project leaves the main controller and the local state unchanged.
            update3DProject(savedProject)

        }

    }

    /**
     * Takes the project kept with the cart (its photo updated by the save) into the configurator:
     * the projects screen is told while the controller is enabled, then the 3D project and the
     * local state follow it.
     */
    internal fun saveProject(project: Project) {

        if (ready) {

            context().refreshContent(ConfiguratorSettings.Refreshable.PROJECTS)

        }

        update3DProject(project)

    }

    /**
     * The send failed, so no project keeps the pending photo: it is deleted as when the name
     * dialog is cancelled.
     */
    internal fun onSendFailed() {

        clearProjectPhoto()

    }

    private fun update3DProject(savedProject: Project?) {

        if (savedProject != null) {

            val stateManager = ServiceLocator.get<AppComponent>().stateManager

            stateManager.displayedState.project.setId(savedProject.id())

            stateManager.applySavedProject(savedProject)

            // The configurator's state gets the saved id first, then the local state is
            // updated, so both refer to the same saved project.
            state!!.mergeSavedProjectInfo(savedProject, false)

        }

    }

    private fun clearProjectPhoto() {

        pendingData.photoPath?.also {

            Optional.of(File(it))
                    .also { path ->

                        DocumentFiles.deleteIfPresent(path)

                    }

            // The path is cleared after deletion so a second cancel does not try to delete the
            // same file again.
            pendingData.photoPath = null

        }

    }

}
