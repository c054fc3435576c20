/*
 * A single shared error listener that wraps each reported exception in a camera error and sends it
 * to the logs callback.
 */
package app.configurator.actions

import app.controller.Controllers
import catalog.logs.CameraError
import catalog.logs.LogsCallback
import app.command.MaterialUtils

internal object ErrorReporter : MaterialUtils.ErrorListener {

    override fun onError(e: Exception) {
        val logs: LogsCallback = Controllers.logs()
        logs.accept(CameraError.ErrorFactory.create(e).camera)
    }
}
