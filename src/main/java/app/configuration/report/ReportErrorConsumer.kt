/*
 * Reports any error in building or writing the report as a fatal script error for the report
 * task's controller and source component.
 */
package app.configuration.report

import io.reactivex.functions.Consumer

class ReportErrorConsumer internal constructor(private val owner: ReportTask) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        handleFatalScriptError(owner.controller, owner.source, error)
    }
}
