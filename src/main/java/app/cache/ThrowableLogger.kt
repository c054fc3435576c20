package app.cache

import app.analytics.AnalyticsHub
import catalog.logs.CameraError
import io.reactivex.functions.Consumer

/**
 * Sends each throwable to the platform as a camera error built by the error factory.
 */
object ThrowableLogger :
    Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        AnalyticsHub.serviceLocator.platform().accept(
            CameraError.ErrorFactory.create(throwable).camera
        )
    }
}
