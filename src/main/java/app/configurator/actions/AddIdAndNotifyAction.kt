/*
 * When completion fires, adds the id to the target state's removed configurations and then, only
 * if notify is set, passes that state to the component's onStateLoaded, called within the owner
 * model's scope.
 */
package app.configurator.actions

import app.catalog.categories.AppComponent
import app.configurator.state.ProjectState
import app.command.MaterialUtils

internal class AddIdAndNotifyAction(
    private val owner: ConfiguratorModel,
    private val context: AppComponent,
    private val targetState: ProjectState,
    private val id: Long,
    private val notify: Boolean
) : MaterialUtils.CompletionListener {

    override fun onComplete() {
        targetState.removedConfigurations.add(id)
        if (notify) {
            with(owner) { context.onStateLoaded(targetState) }
        }
    }
}
