/*
 * Once the location configuration stream completes, advances the controller to the next item for
 * the task's source component.
 */
package app.configuration.report

import io.reactivex.functions.Action

class NextItemAction internal constructor(private val owner: LocationConfigurationTask) : Action {
    override fun run() {
        toNextItem(owner.controller, owner.source)
    }
}
