/*
 * Creates, saves and empties furniture projects for the configurator controller. Creation entry
 * points build a project, and the private createProject resets ids, fills a default name and
 * strips captures that don't match the environment type. Persistence work is wrapped in small task
 * objects, each a function returning a Disposable, and handed to the shared disposables registry
 * under a ProjectSubscriptions key. Each task calls a DataLayer service and subscribes with
 * handler objects that receive the task itself. Creation completions end in onProjectCreated,
 * which updates the main controller's displayed project and then runs an optional caller callback.
 */
package app.furniture.projects

import app.analytics.Analytics
import app.settings.ApiComponent
import app.analytics.Analytics2.EventActions
import app.analytics.ConfiguratorSettings.Refreshable
import app.camera.trackball.OrbitCameraController
import app.cart.configurator.ConfiguratorUi.Toolbox as ConfiguratorToolbox
import app.cache.SubscriptionRegistry
import app.fields.switches.BaseController
import app.datalayer.DataLayer
import catalog.logs.CameraError
import com.google.common.base.Optional
import app.catalog.controller.BaseControllerImpl
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import ui.listeners.ConfiguratorInputsListener
import app.configurator.state.ProjectDraft
import app.configurator.state.ProjectState
import app.capture.factory.EnvironmentData
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import app.function.Consumer as Action1
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File

/**
 * Reads and updates the main controller's state, screenshots, presenter, listeners and enabled
 * flag; instanceKey is passed through to the base controller.
 */
class ProjectControllerImpl(internal val mainController: ConfiguratorControllerImpl, instanceKey: BaseController.ControllerPlacement): BaseControllerImpl(instanceKey), ProjectActions {
    /**
     * Registry for every persistence task below, keyed by ProjectSubscriptions.
     */
    private val disposables = SubscriptionRegistry()

    /**
     * With no screenshot type, or when 3D mode uses the camera, the file listeners are called at
     * once with an absent photo; otherwise only a screenshot with default camera settings is
     * requested, and finalizeProject is not called here.
     */
    override fun prepareProjectForSend(version: ProjectSendType, source: ConfiguratorInputsListener.Inputs) {
        if (version.screenshotType == null || mainController.state.mode3d.useCamera()) {
            finalizeProject(Optional.absent(), source)
        } else {
            val cameraSettings = OrbitCameraController.CameraSettings()
            mainController.screenshots.takeScreenshot(version.screenshotType, source, cameraSettings, null)
        }
    }

    override fun saveProjectInfo(toSave: Project) {
        // Registered under SAVE_PROJECT, the same key that saveProject and
        // saveProjectConfigurations use.
        this.disposables.add(ProjectSubscriptions.SAVE_PROJECT, UpdateProjectTask(toSave))
    }

    /**
     * Inner class, so the handlers that receive this task can reach the controller through outer.
     */
    inner class UpdateProjectTask(val toSave: Project): () -> Disposable
    {
        val outer: ProjectControllerImpl get() = this@ProjectControllerImpl

        // updateProjectInfo runs on the API scheduler; ProjectSaveCompletion and
        // ProjectSaveErrorHandler both receive this task rather than the project.
        override fun invoke(): Disposable {
            val projectData = DataLayer.projects()
            return projectData.updateProjectInfo(toSave)
                    .subscribeOn(ApiComponent.getInstance().scheduler())
                    .subscribe(ProjectSaveCompletion(this), ProjectSaveErrorHandler(this))
        }

    }

    /**
     * The UI steps run only while the main controller is enabled, but baseCallback runs in either
     * case. For capture projects the displayed project id and the extension's selection are left
     * unchanged.
     */
    override fun onProjectCreated(project: Project, isCaptureProject: Boolean, baseCallback: Action1<Project>?) {
        if (mainController.enabled) {
            if (!isCaptureProject) {
                mainController.displayedState.project.setId(project.id())
                mainController.configuratorExtension.selectProject(project)
            }

            val configuratorPresenter = mainController.configuratorPresenter

            // A fullscreen toolbox is closed by switching to NO_TOOLBOX, so the new project is not
            // hidden behind it.
            if (configuratorPresenter.fullscreenToolbox) {
                configuratorPresenter.closeConfiguratorTopView(ConfiguratorToolbox.NO_TOOLBOX)
            }
        }

        if (baseCallback != null) {
            baseCallback.accept(project)
        }

    }

    override fun finalizeProject(photo: Optional<File>, source: ConfiguratorInputsListener.Inputs?){
        // Every registered file listener receives the same photo and source, in list order; the
        // photo may be absent.
        for (fileListener in mainController.uiListeners.fileListeners) {
            fileListener.onFileSelected(photo, source)
        }

    }

    override fun createProject(originState: ProjectState, creationInfo: ProjectDraft) {
        // Visible creation; the completion passes isCaptureProject false and no callback, so when
        // enabled the created project's id is shown and it is selected.
        createProject(originState.initProjectFromCreationInfo(creationInfo).project, false, object : Action1<Project> {
            override fun accept(project: Project) {
                onProjectCreated(project, false, null)
            }
        })
    }

    /**
     * Builds the new project on newState rather than on originState's project, then trims its
     * configurations before creating it.
     */
    override fun createProjectFromScratch(originState: ProjectState, creationInfo: ProjectDraft) {
        val newState = originState.copy()
        val newProject = newState.project
        // With multi-furniture available every configuration is dropped; otherwise only the first
        // key in iteration order stays, e.g. keys [a, b, c] leave only a.
        if (originState.isMultimeubleCurrentlyAvailable()) {
            newProject.clearConfigurations()
        } else {
            val idIterator = newProject.configurations.keys.iterator()
            // Keep only the first configuration
            if (idIterator.hasNext()) {
                idIterator.next()
            }
            while (idIterator.hasNext()) {
                newProject.removeConfiguration(idIterator.next())
            }
        }
        // Creation info comes from originState but is applied to the new project before
        // prepareForCreation runs.
        originState.applyCreationInfo(newState.project, creationInfo)
        newState.project.prepareForCreation(true, false, true)
        createProject(newState.project, false, object : Action1<Project> {
            override fun accept(project: Project) {
                // Besides the usual selection step, ProjectCreatedCallback runs once the project
                // is created.
                onProjectCreated(project, false, ProjectCreatedCallback(this@ProjectControllerImpl))
            }
        })
    }

    override fun createHiddenMainProject(project: Project) {
        // isHiddenMainProject true sends this project to CreateProjectTask without the user-rights
        // check that visible projects get.
        createProject(project, true, object : Action1<Project> {
            override fun accept(created: Project) {
                onProjectCreated(created, false, null)
            }
        })
    }

    /**
     * Every creation path ends here; all edits below are made on toCreate.copy(), and the caller's
     * project object is not touched.
     */
    private fun createProject(toCreate: Project, isHiddenMainProject: Boolean, onProjectCreated: Action1<Project>?) {
        val project = toCreate.copy()

        // The project is not yet saved we reinitialize the id
        project.setId(-1L)

        // If there is no project name we fill it
        if (project.name().length == 0) {
            project.setName(Model.instance().text(Strings.PROJECT_DEFAULT_NAME))
        }

        // Cleanup users and whitepage captures which are no longer currently used.
        val type = project.environment().type()
        // Only the captures matching the environment type survive, e.g. a WHITEPAGE_CAPTURE
        // project loses its user captures and room but keeps its white page captures.
        if (type !== EnvironmentType.USER_CAPTURE) {
            project.environment().userCaptures().clear()
        }

        if (type !== EnvironmentType.WHITEPAGE_CAPTURE) {
            project.environment().whitePageCaptures().clear()
        }

        if (type !== EnvironmentType.ROOM_3D) {
            project.environment().room().clear()
        }
        // The white page draft is cleared for every environment type.
        project.environment().whitePageDraft().clear()

        // Remove all configurations ID
        for (configuration in project.allConfigurations()) {
            // Configurations get the same -1 marker as the project, so the backend sees all of
            // them as new.
            configuration.setId(-1L)
        }

        if (isHiddenMainProject) {
            // Hidden main projects skip the analytics event and the permission check.
            this.disposables.add(ProjectSubscriptions.CREATE_PROJECT, CreateProjectTask(project, onProjectCreated))

        } else {
            // A visible project is only persisted when the user can keep projects, or when it uses
            // a user capture and the user has user captures. In every other case the callback
            // receives the unsaved copy with id -1, and no create event is sent.
            if (DataLayer.user().canAddToProjects() || (type === EnvironmentType.USER_CAPTURE && DataLayer.user().hasUserCaptures())) {
                this.disposables.add(ProjectSubscriptions.CREATE_PROJECT, CreateProjectDataTask(project, onProjectCreated))
                // The event is sent when the task is registered, before the request has succeeded
                // or failed.
                Analytics.sendBasicEvent(EventActions.CREATE_PROJECT)
            } else {
                if (onProjectCreated != null) {
                    onProjectCreated.accept(project)
                }

            }
        }
    }

    override fun saveProject(toSave: Project, onProjectSaved: Action1<Project>, onError: Consumer<Throwable>) {
        // An unsaved project is ignored silently: neither onProjectSaved nor onError is ever
        // called.
        if (toSave.isSaved) {
            val savedProject = Project()
            // A new empty Project is passed as the task's source; ProjectCopier and
            // ProjectCopyCompletion receive the task.
            this.disposables.add(ProjectSubscriptions.SAVE_PROJECT, SaveProjectTask(toSave, savedProject, onError, onProjectSaved))
        }
    }
    /**
     * Ignored unless the project is saved. Added and modified configurations are swapped for their
     * counterparts in projectCopy, looked up by instanceId, so the request carries objects from
     * the same copy; removed ones are passed as given.
     */
    override fun saveProjectConfigurations(toSave: Project, added: Collection<Configuration>, modified: Collection<Configuration>, removed: Collection<Configuration>, onProjectSaved: Action1<Project>, onError: Consumer<Throwable>) {
        if (toSave.isSaved) {
            val projectCopy = toSave.copy()
            val addedCopies = ArrayList<Configuration>(added.size)
            for (configuration in added) {
                val addedInProject = projectCopy.getConfiguration(configuration.instanceId(), true)
                if (addedInProject.isPresent) {
                    addedCopies.add(addedInProject.get())
                } else {
                    // Thrown before any task is registered, so a bad argument leaves nothing half
                    // sent.
                    throw IllegalArgumentException("Trying a save a project in which " + configuration + " was added, but the project does not contain this configuration")
                }
            }

            val modifiedCopies = ArrayList<Configuration>(modified.size)
            for (configuration in modified) {
                val modifiedInProject = projectCopy.getConfiguration(configuration.instanceId(), true)
                if (modifiedInProject.isPresent) {
                    modifiedCopies.add(modifiedInProject.get())
                } else {
                    throw IllegalArgumentException("Trying a save a project in which " + configuration + " was modified, but the project does not contain this configuration")
                }
            }

            // If all three lists are empty nothing is registered and no callback runs; e.g. added
            // [], modified [], removed [x] still saves.
            if (!addedCopies.isEmpty() || !modifiedCopies.isEmpty() || !removed.isEmpty()) {
                val newProject = Project()
                this.disposables.add(ProjectSubscriptions.SAVE_PROJECT, SaveProjectConfigurationsTask(projectCopy, addedCopies, modifiedCopies, removed, newProject, onError, onProjectSaved))
            }
        }
    }

    override fun saveBaseCapture(baseCapture: BaseCapture, savingModes: Array<EnvironmentData.CaptureSavingMode>, onError: Consumer<Throwable>) {
        // Only captures with an id above 0 are saved; 0 or -1 is ignored without calling onError.
        if (baseCapture.id() > 0L) {
            this.disposables.add(ProjectSubscriptions.SAVE_BASE_CAPTURE, SaveBaseCaptureTask(baseCapture, savingModes, onError))
        }
    }

    /**
     * Unlike the save methods, this changes the passed project itself: every basic configuration
     * is removed from it and collected for a removal-only save.
     */
    override fun emptyProjectNow(project: Project, loadAfter: Boolean) {
        val removedConfigurations = ArrayList<Configuration>()
        val iterator = project.basicConfigurations().iterator()
        while (iterator.hasNext()) {
            val configuration = iterator.next()
            removedConfigurations.add(configuration)
            project.removeConfiguration(configuration.instanceId())
        }
        // One empty list serves as both the added and the modified argument. If the project is
        // unsaved or had no basic configurations, nothing is sent and neither the reload nor the
        // refresh happens.
        emptyList<Configuration>().apply {
            saveProjectConfigurations(project, this, this, removedConfigurations, object : Action1<Project> {
                override fun accept(emptiedProject: Project) {
                    // The emptied project is loaded into the main controller only when loadAfter
                    // is set and the controller is enabled; the PROJECTS refresh runs whenever the
                    // save succeeds.
                    if (loadAfter) {
                        if (mainController.enabled) {
                            mainController.setProject(emptiedProject)
                        }
                    }

                    ApiComponent.getInstance().refresh(Refreshable.PROJECTS)
                }
            }, ErrorHandler)
        }
    }

    /**
     * The environment is reduced to exactly this user capture with type USER_CAPTURE, so
     * createProject keeps it. Such a project is also persisted when the user has user captures,
     * even without project rights.
     */
    override fun createProject(originState: ProjectState, userCapture: UserCapture, onProjectCreated: Action1<Project>) {
        val newState = originState.copy()
        newState.project.environment().userCaptures().clear()
        newState.project.environment().userCaptures().add(userCapture)
        newState.project.environment().setType(EnvironmentType.USER_CAPTURE)
        newState.project.prepareForCreation(false, false, true)
        createProject(newState.project, false, object : Action1<Project> {
            override fun accept(project: Project) {
                // isCaptureProject true: when enabled the displayed id and selection stay as they
                // are, but a fullscreen toolbox is still closed before the caller's callback runs.
                this@ProjectControllerImpl.onProjectCreated(project, true, onProjectCreated)
            }
        })
    }

    override fun createProject(originState: ProjectState, whitePageCapture: WhitePageCapture, onProjectCreated: Action1<Project>) {
        val newState = originState.copy()
        newState.project.environment().whitePageCaptures().clear()
        // set() puts the single white page capture in place, and the WHITEPAGE_CAPTURE type below
        // keeps createProject from clearing it.
        newState.project.environment().whitePageCaptures().set(whitePageCapture)
        newState.project.environment().setType(EnvironmentType.WHITEPAGE_CAPTURE)
        newState.project.prepareForCreation(false, false, true)
        createProject(newState.project, false, object: Action1<Project> {
            override fun accept(project: Project) {
                this@ProjectControllerImpl.onProjectCreated(project, true, onProjectCreated)
            }
        })
    }

    /**
     * Keys for the disposables registry; project info saves, whole project saves and configuration
     * saves all share SAVE_PROJECT.
     */
    enum class ProjectSubscriptions {
        REMOVE, CREATE_PROJECT, SAVE_PROJECT, SAVE_BASE_CAPTURE
    }


    /**
     * Creates the hidden main project on the API scheduler; ProjectIdSetter handles each result,
     * and ProjectCallbackRunner runs on completion.
     */
    class CreateProjectTask(val project: Project, val callback: Action1<Project>?): () -> Disposable{

        override fun invoke(): Disposable {
            val projectData = DataLayer.projects()
            return projectData.createHiddenMainProject(project)
                    .subscribeOn(ApiComponent.getInstance().scheduler())
                    .subscribe(ProjectIdSetter(this), ProjectCreateErrorHandler(this),
                            ProjectCallbackRunner(this))
        }
    }

    /**
     * Creates a visible project; results go to ProjectRefreshCallbackAction, and no completion
     * handler is given.
     */
    class CreateProjectDataTask(val project: Project, val callback: Action1<Project>?): () -> Disposable{

        override fun invoke(): Disposable {
            val projectData = DataLayer.projects()
            return projectData.createVisibleProject(project)
                    .subscribeOn(ApiComponent.getInstance().scheduler())
                    .subscribe(ProjectRefreshCallbackAction(this), ProjectRefreshErrorHandler(this))
        }

    }

    /**
     * Shared error sink; each throwable is wrapped through CameraError.ErrorFactory and reported
     * to ApiComponent. emptyProjectNow uses it.
     */
    object ErrorHandler: io.reactivex.functions.Consumer<Throwable>
    {
        override fun accept(t: Throwable) {
            ApiComponent.getInstance().onError(CameraError.ErrorFactory.create(t))
        }

    }

    /**
     * Success reloads projects through ProjectsReloadAction; unlike the project tasks, no
     * subscribeOn is applied here.
     */
    class SaveBaseCaptureTask(val baseCapture: BaseCapture, val captureSavingMode: Array<EnvironmentData.CaptureSavingMode>,
                              val onError: io.reactivex.functions.Consumer<Throwable>): () -> Disposable
    {

        override fun invoke(): Disposable {
            return DataLayer.environments().updateBaseCaptureAsync(baseCapture, captureSavingMode)
                    .subscribe(ProjectsReloadAction, onError)
        }
    }

    /**
     * source is the empty Project built by saveProject; ProjectCopier handles each result, and
     * ProjectCopyCompletion runs on completion.
     */
    class SaveProjectTask(val toSave: Project, val source: Project, val onError: io.reactivex.functions.Consumer<Throwable>,
                          val handler: Action1<Project>): () -> Disposable
    {
        override fun invoke(): Disposable {
            val projectData = DataLayer.projects()
            return projectData.updateProject(toSave)
                    .subscribe(ProjectCopier(this), onError, ProjectCopyCompletion(this))
        }

    }

    /**
     * Receives the copy and the matching configuration lists from saveProjectConfigurations, plus
     * an empty Project as source, and runs on the API scheduler.
     */
    class SaveProjectConfigurationsTask(val projectCopy: Project, val added: List<Configuration>,
                                        val modified: List<Configuration>, val removed: Collection<Configuration>,
                                        val source: Project, val onError: io.reactivex.functions.Consumer<Throwable>,
                                        val handler: Action1<Project>): () -> Disposable
    {
        override fun invoke(): Disposable {
            val projectData = DataLayer.projects()
            return projectData.updateProjectConfigurations(projectCopy, added, modified, removed)
                    .subscribeOn(ApiComponent.getInstance().scheduler())
                    .subscribe(ProjectImportCopier(this), onError, ProjectImportCompletion(this))

        }

    }


}
