/*
 * Once the CSV export stream completes, finishes the script for the owning task's controller and
 * source component.
 */
package app.configuration.report

import io.reactivex.functions.Action

class ExportSuccessAction internal constructor(private val owner: ExportFlowTask) : Action {
    override fun run() {
        finishScript(owner.controller, owner.source)
    }
}
