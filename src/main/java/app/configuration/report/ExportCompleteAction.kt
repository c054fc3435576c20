/*
 * Once the export stream completes, finishes the script for the owning task's controller and
 * source component.
 */
package app.configuration.report

import io.reactivex.functions.Action

class ExportCompleteAction internal constructor(private val owner: ExportTask) : Action {
    override fun run() {
        finishScript(owner.controller, owner.source)
    }
}
