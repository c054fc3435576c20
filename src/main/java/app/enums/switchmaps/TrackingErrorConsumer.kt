/*
 * Singleton RxJava error consumer that wraps a tracking stream failure in a CameraError and logs
 * it.
 */
package app.enums.switchmaps

import app.analytics.ServiceLocator
import catalog.logs.CameraError
import io.reactivex.functions.Consumer

/**
 * Reports a failure of the AR tracking state subscription of the 3D fragment to the app's logs;
 * the subscription ends with it.
 */
internal object TrackingErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        // The throwable goes through CameraError.ErrorFactory and its camera value is what reaches
        // the logs.
        ServiceLocator.logs().accept(CameraError.ErrorFactory.create(error).camera)
    }
}
