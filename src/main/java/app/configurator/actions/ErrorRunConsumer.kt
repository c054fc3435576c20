/*
 * Error consumer that ignores the error and calls the owner's secondAction. Unlike the success
 * path, it leaves the handlers list as it is.
 */
package app.configurator.actions

import io.reactivex.functions.Consumer

/**
 * Runs on error: the second action runs, as on success; the error itself is handled inside the
 * single.
 */
internal class ErrorRunConsumer(private val owner: SubscribeAction) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        owner.secondAction()
    }
}
