package app.configuration.report

import app.catalog.categories.Category
import io.reactivex.functions.Action

/**
 * Moves to the next item of whatever category the controller currently holds.
 */
class ScheduleRefreshAction internal constructor(private val owner: ScriptStartTask) : Action {
    override fun run() {
        owner.controller.withCategory { category: Category -> toNextItem(owner.controller, category) }
    }
}
