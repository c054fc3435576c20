package app.catalog.controller

import com.talrerel.osmose.core.controller.error.ErrorBuilder
import io.reactivex.functions.Consumer

class ErrorHandlerConsumer(
    private val owner: CatalogItemRunnableOwner,
) : Consumer<Throwable> {
    /**
     * Forwards a stream failure to the activity as a wrapped error.
     */
    override fun accept(t: Throwable) {
        val activity = owner.controller.activity
        val mapper = ErrorBuilder.wrapError(t)
        activity.onError(mapper.talrerelError)
    }
}
