package app.cache

import io.reactivex.functions.Consumer

/**
 * Redirect an error back to handling for load action.
 */
class ErrorForwarder(
    private val owner: ProjectLoadAction
) : Consumer<Throwable?> {
    /**
     * Passes a possibly null throwable to the owner's error callback.
     */
    override fun accept(throwable: Throwable?) {
        owner.onError.accept(throwable)
    }
}
