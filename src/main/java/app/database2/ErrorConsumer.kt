/*
 * Reports every throwable it receives through an error built by ErrorFactory.
 */
package app.database2

import app.function.Consumer
import catalog.logs.CameraError.ErrorFactory

internal val ERROR_CONSUMER = object : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ErrorFactory.create(throwable).camera.report()
    }
}
