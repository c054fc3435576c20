package app.enums.switchmaps

import app.cache.RxUtils
import io.reactivex.disposables.Disposable
import app.tracking.TrackingStateModel
import app.tracking.config.InitializationStates

/**
 * Subscribes to the tracking state of [arStates].
 */
internal class TrackingStateObservable(
    val configurator: Visualization3DFragment,
    val arStates: InitializationStates,
) : () -> Disposable {
    /**
     * Casts arStates to TrackingStateModel, so any other implementation throws ClassCastException;
     * errors go to the logs through TrackingErrorConsumer.
     */
    override operator fun invoke() =
        RxUtils.toRxObservable<InitializationStates.TrackingState>(
            (arStates as TrackingStateModel).searchValue
        ).subscribe(StateConsumer, TrackingErrorConsumer)
}
