/*
 * Follows the orientation state stream of a tracking model, stores each value as the state
 * manager's editor state, and returns the subscription for the caller to dispose.
 */
package app.enums.switchmaps

import app.analytics.ServiceLocator
import app.cache.RxUtils
import io.reactivex.disposables.Disposable
import app.tracking.TrackingStateModel
import app.tracking.config.InitializationStates

/**
 * Subscribes to the device orientation state of [arStates]; each new state is kept by the
 * configurator's state manager. Errors go to the logs through TrackingErrorConsumer.
 */
internal class OrientationSubscriber(
    val configurator: Visualization3DFragment,
    val arStates: InitializationStates,
) : () -> Disposable {
    /**
     * arStates must be a TrackingStateModel or the cast throws; unlike the distance subscriber,
     * orientationSource is passed to toRxObservable without a null check, and an error ends the
     * stream after TrackingErrorConsumer logs it.
     */
    override operator fun invoke() =
        RxUtils.toRxObservable<InitializationStates.OrientationState>(
            (arStates as TrackingStateModel).orientationSource
        ).subscribe({ ServiceLocator.appComponent().stateManager.editorState = it }, TrackingErrorConsumer)
}
