/*
 * Each throwable becomes a CameraError whose camera value is sent to the shared log consumer;
 * nothing is rethrown.
 */
package app.cache

import app.analytics.ServiceLocator

import catalog.logs.CameraError
import io.reactivex.functions.Consumer

object ThrowableReporter :
    Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ServiceLocator.logs().accept(
            CameraError.ErrorFactory.create(throwable).camera
        )
    }
}
