/*
 * Turns each emitted throwable into a camera error via mapFatal and hands it to the service
 * locator's log consumer.
 */
package app.catalog.categories

import app.analytics.ServiceLocator

import catalog.logs.CameraError
import io.reactivex.functions.Consumer

object ErrorDialogConsumer:Consumer<Any?>{
    override fun accept(it: Any?) {
        val error = (it as Throwable)
        ServiceLocator.logs().accept(CameraError.ErrorFactory.mapFatal(error).camera)

    }
}
