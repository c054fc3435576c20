/*
 * Singleton RxJava consumer forwarding tracking states to the user context manager.
 */
package app.enums.switchmaps

import app.analytics.ServiceLocator
import app.tracking.config.InitializationStates
import io.reactivex.functions.Consumer

/** Hands each new AR tracking state to the configurator's user context. */
internal object StateConsumer : Consumer<InitializationStates.TrackingState> {
    override fun accept(state: InitializationStates.TrackingState) {
        // The state and false are passed on unchanged for every emission.
        ServiceLocator.appComponent().userContextManager.changeArState(state, false)
    }
}
