package app.enums.switchmaps

import app.cache.RxUtils
import app.tracking.TrackingStateModel
import app.tracking.config.InitializationStates

/**
 * Subscribes to the tracking state of [arStates].
 */
internal class TrackingStateObservable(
    val configurator: Visualization3DFragment,
    val arStates: InitializationStates,
) : () -> Any {
    /**
     * Casts arStates to TrackingStateModel, so any other implementation throws ClassCastException;
     * errors go to ErrorHandler bound to this.
     */
    override operator fun invoke() =
        RxUtils.toRxObservable<@JvmSuppressWildcards InitializationStates.TrackingState?>(
            (arStates as TrackingStateModel).searchValue
        ).subscribe(StateConsumer, ErrorHandler<Any?>(this))
}
