/*
 * Reports any failure of the furniture export stream as a fatal script error for that task's
 * controller and source component.
 */
package app.configuration.report

import io.reactivex.functions.Consumer

class FurnitureErrorHandler internal constructor(private val owner: FurnitureExportTask) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        handleFatalScriptError(owner.controller, owner.source, t)
    }
}
