/*
 * Follows the distance state stream of a tracking model and stores each new value as the state
 * manager's marker state, returning the subscription so the caller can dispose of it.
 */
package app.enums.switchmaps

import app.analytics.ServiceLocator
import app.cache.RxUtils
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import app.tracking.TrackingStateModel
import app.tracking.config.InitializationStates

/**
 * Subscribes to the travelled distance state of [arStates]; each new state is kept by the
 * configurator's state manager. A tracking model without a distance source (searchSource null)
 * gives nothing to follow. Errors go to the logs through TrackingErrorConsumer.
 */
internal class DistanceStateAction(
    val configurator: Visualization3DFragment,
    val arStates: InitializationStates,
) : () -> Disposable {
    override operator fun invoke(): Disposable {
        // arStates must be a TrackingStateModel or the cast throws; a null searchSource yields an
        // already-disposed Disposable, so callers can dispose of the result the same way in both
        // cases.
        val source = (arStates as TrackingStateModel).searchSource ?: return Disposables.disposed()
        return RxUtils.toRxObservable<InitializationStates.DistanceState>(source)
            .subscribe({ ServiceLocator.appComponent().stateManager.markerState = it }, TrackingErrorConsumer)
    }
}
