package app.catalog.categories

import app.analytics.ServiceLocator

import app.analytics.AnalyticsHub
import catalog.logs.CameraError
import h1.c.h0.f

/**
 * Casts the item to a Throwable and sends its mapped camera error to the logs.
 */
object ThrowableTracker:f<Any?>{
    override fun accept(it: Any?) {
        val error = it as Throwable
        ServiceLocator.logs().accept(CameraError.ErrorFactory.create(error).camera)
    }
}
