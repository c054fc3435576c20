/*
 * Once the furniture export stream completes, advances the controller to the next item for the
 * task's source component.
 */
package app.configuration.report

import io.reactivex.functions.Action

class RefreshDoneAction internal constructor(private val owner: FurnitureExportTask) : Action {
    override fun run() {
        toNextItem(owner.controller, owner.source)
    }
}
