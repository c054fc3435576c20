/*
 * Wraps each received throwable in a CameraError and sends its camera value to the shared log
 * consumer.
 */
package app.cache

import app.analytics.ServiceLocator

import catalog.logs.CameraError
import io.reactivex.functions.Consumer

object ThrowableLogger :
    Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ServiceLocator.logs().accept(
            CameraError.ErrorFactory.create(throwable).camera
        )
    }
}
