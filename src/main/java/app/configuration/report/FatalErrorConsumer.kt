/*
 * Handles a failure of the delayed start stream by handing the error, wrapped in FatalErrorAction,
 * to the controller's withCategory.
 */
package app.configuration.report

import io.reactivex.functions.Consumer

class FatalErrorConsumer internal constructor(val owner: ScriptStartTask) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        owner.controller.withCategory(FatalErrorAction(this, error))
    }
}
