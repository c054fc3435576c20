/*
 * Declares the project operations the configurator calls: creating projects from a draft, a user
 * capture or a white-page capture, saving whole projects or only configuration changes, saving
 * captures, emptying projects and preparing them for sending. Save operations report through
 * callbacks, not return values: a success callback receives the Project and an error Consumer
 * receives the Throwable.
 */
package app.furniture.projects

import app.capture.factory.EnvironmentData
import app.configurator.state.ProjectDraft
import app.configurator.state.ProjectState
import app.function.Consumer as Action1
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import io.reactivex.functions.Consumer
import ui.listeners.ConfiguratorInputsListener
import java.io.File

/**
 * What the configurator asks of the projects: create, save, empty and send them.
 */
interface ProjectActions {
    fun prepareProjectForSend(version: ProjectSendType, source: ConfiguratorInputsListener.Inputs)

    fun saveProjectInfo(toSave: Project)

    /**
     * baseCallback is nullable, so implementations must accept having no callback.
     */
    fun onProjectCreated(project: Project, isCaptureProject: Boolean, baseCallback: Action1<Project>?)

    /**
     * photo is an Optional that may be absent, and source is nullable here, unlike in
     * prepareProjectForSend.
     */
    fun finalizeProject(photo: Optional<File>, source: ConfiguratorInputsListener.Inputs?)

    fun createProject(originState: ProjectState, creationInfo: ProjectDraft)

    fun createProjectFromScratch(originState: ProjectState, creationInfo: ProjectDraft)

    fun createHiddenMainProject(project: Project)

    fun saveProject(toSave: Project, onProjectSaved: Action1<Project>, onError: Consumer<Throwable>)

    /**
     * Takes the changed configurations as three separate collections, added, modified and removed,
     * besides the project itself.
     */
    fun saveProjectConfigurations(toSave: Project, added: Collection<Configuration>, modified: Collection<Configuration>, removed: Collection<Configuration>, onProjectSaved: Action1<Project>, onError: Consumer<Throwable>)

    /**
     * savingModes is an array, so one call can request several capture saving modes.
     */
    fun saveBaseCapture(baseCapture: BaseCapture, savingModes: Array<EnvironmentData.CaptureSavingMode>, onError: Consumer<Throwable>)

    fun emptyProjectNow(project: Project, loadAfter: Boolean)

    /**
     * The createProject overloads differ in their starting point: a draft, a UserCapture or a
     * WhitePageCapture.
     */
    fun createProject(originState: ProjectState, userCapture: UserCapture, onProjectCreated: Action1<Project>)

    fun createProject(originState: ProjectState, whitePageCapture: WhitePageCapture, onProjectCreated: Action1<Project>)
}
