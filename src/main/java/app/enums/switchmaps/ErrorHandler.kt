package app.enums.switchmaps

import app.analytics.ServiceLocator
import catalog.logs.CameraError
import io.reactivex.functions.Consumer

/**
 * Reports a failure of an AR state subscription of the 3D fragment to the app's logs; the
 * subscription ends with it.
 */
internal class ErrorHandler<T>(private val owner: T) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        ServiceLocator.logs().accept(CameraError.ErrorFactory.create(error).camera)
    }
}
