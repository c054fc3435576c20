/*
 * After the start delay, passes the controller's current category component to withCategory and
 * advances to the next item for that component.
 */
package app.configuration.report

import app.catalog.categories.AppComponent
import io.reactivex.functions.Action

class ScheduleRefreshAction internal constructor(private val owner: ScriptStartTask) : Action {
    override fun run() {
        owner.controller.withCategory { category: AppComponent -> toNextItem(owner.controller, category) }
    }
}
