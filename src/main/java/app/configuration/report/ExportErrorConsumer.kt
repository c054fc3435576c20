/*
 * Reports any error from the whole-list export stream as a fatal script error for the owning
 * task's controller and source component.
 */
package app.configuration.report

import io.reactivex.functions.Consumer

class ExportErrorConsumer internal constructor(private val owner: ExportTask) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        handleFatalScriptError(owner.controller, owner.source, error)
    }
}
