/*
 * Reports any error from the per-item CSV export stream as a fatal script error for the owning
 * task's controller and source component.
 */
package app.configuration.report

import io.reactivex.functions.Consumer

class ExportErrorHandler internal constructor(private val owner: ExportFlowTask) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        handleFatalScriptError(owner.controller, owner.source, error)
    }
}
