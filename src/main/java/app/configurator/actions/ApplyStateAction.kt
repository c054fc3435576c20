/*
 * When invoked, hands the target state to the component's onStateLoaded, called as an extension
 * inside the owner model's scope.
 */
package app.configurator.actions

import app.catalog.categories.AppComponent
import app.configurator.state.ProjectState

internal class ApplyStateAction(
    private val owner: ConfiguratorModel,
    private val context: AppComponent,
    private val targetState: ProjectState
) : () -> Unit {

    override fun invoke() {
        with(owner) { context.onStateLoaded(targetState) }
    }
}
