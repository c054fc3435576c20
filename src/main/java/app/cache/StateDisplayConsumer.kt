package app.cache

import app.configurator.state.ProjectState
import io.reactivex.functions.Consumer

/**
 * Subscribes to load the state into the configurator.
 * Catches errors and routes them to the saved error handler.
 */
class StateDisplayConsumer(private val owner: ConfiguratorOpener.ValidationAction)
    : Consumer<ProjectState>
{
    @Throws(Exception::class)
    override fun accept(state: ProjectState) {
        // Display failures go to the saved handler instead of ending the subscribing stream.
        try {
            ConfiguratorOpener.displayLoadedState(state)
        } catch (e: Exception) {
            owner.onError.accept(e)
        }
    }
}
