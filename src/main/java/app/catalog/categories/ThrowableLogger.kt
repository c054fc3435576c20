/*
 * Forwards stream errors to the app logs; the item must be a Throwable, since it is cast before it
 * is mapped.
 */
package app.catalog.categories

import app.analytics.ServiceLocator

import catalog.logs.CameraError
import io.reactivex.functions.Consumer

/**
 * Casts the item to a Throwable and sends its mapped camera error to the logs.
 */
object ThrowableLogger:Consumer<Any?>{
    override fun accept(it: Any?) {
        val error = it as Throwable
        ServiceLocator.logs().accept(CameraError.ErrorFactory.create(error).camera)
    }
}
