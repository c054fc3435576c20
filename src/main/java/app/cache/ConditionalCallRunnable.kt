package app.cache

import io.reactivex.functions.Action

/**
 * A runnable that calls the saved callback if present.
 */
class ConditionalCallRunnable(private val owner: ConfiguratorOpener.ValidationAction)
    : Action
{
    @Throws(Exception::class)
    override fun run() {
        // Does nothing when no callback was saved.
        if (owner.callback.isPresent()) {
            owner.callback.get().call()
        }
    }
}
