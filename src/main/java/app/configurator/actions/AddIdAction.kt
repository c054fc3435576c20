/*
 * When the completion listener fires, adds the id to the target state's removed configurations.
 */
package app.configurator.actions

import app.configurator.state.ProjectState
import app.command.MaterialUtils

internal class AddIdAction(
    private val targetState: ProjectState,
    private val id: Long
) : MaterialUtils.CompletionListener {

    override fun onComplete() {
        targetState.removedConfigurations.add(id)
    }
}
