/*
 * Success consumer of a SubscribeAction. It empties the owner's handlers through a cast to
 * MutableList, then calls secondAction.
 */
package app.configurator.actions

import io.reactivex.functions.Consumer

/**
 * Runs on success: the handlers (a mutable list) are emptied, so that a later disposal finds none,
 * then the second action runs.
 */
internal class ClearAndRunConsumer(private val owner: SubscribeAction) : Consumer<Any?> {
    override fun accept(result: Any?) {
        (owner.handlers as MutableList<*>).clear()
        owner.secondAction()
    }
}
