/*
 * Rx Action that calls the owner's firstAction and then its secondAction, in that order.
 */
package app.configurator.actions

import io.reactivex.functions.Action

/**
 * Runs when the subscription is disposed: the first action, then the second.
 */
internal class RunBothAction(private val owner: SubscribeAction) : Action {
    override fun run() {
        owner.firstAction()
        owner.secondAction()
    }
}
