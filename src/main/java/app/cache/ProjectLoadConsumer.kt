/*
 * Takes the result of a project load and opens the configurator with it. A loaded project gets its
 * first basic configuration's transformations reset to a default Placement, then is displayed in
 * the given load mode with display errors going to ThrowableReporter. With no project, a new
 * ProjectState holding only the given configuration is displayed instead, and its errors go to the
 * fallback handler.
 */
package app.cache

import app.configurator.state.ProjectState
import app.geometry.Color2
import app.geometry.Placement
import app.geometry.Vector32
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.functions.Consumer

/** Display a loaded project, or a new project state holding the configuration when no project was loaded.  */
class ProjectLoadConsumer(
    private val subscription: SubscriptionRegistry,
    private val stateMode: ProjectState.LoadMode,
    private val configuration: Configuration,
    private val fallbackHandler: Consumer<Throwable>
) : Consumer<Project?> {
    override fun accept(project: Project?) {
        if (project != null) {
            val firstConfiguration = project.basicConfigurations().firstOrNull()
            // firstOrNull means a project with no basic configurations is displayed unchanged
            // rather than throwing.
            firstConfiguration?.setTransformations(
                Placement(
                    Vector32(),
                    Color2()
                )
            )
            ConfiguratorOpener.displayProject(
                subscription,
                ThrowableReporter,
                project,
                stateMode
            )
        } else {
            // The load mode must be set on the new state before display, so the configurator sees
            // it.
            val state = ProjectState()
            state.loadMode = stateMode
            state.project.addConfiguration(configuration)
            ConfiguratorOpener.displayState(
                subscription, Optional.absent(), fallbackHandler, state
            )
        }
    }
}
