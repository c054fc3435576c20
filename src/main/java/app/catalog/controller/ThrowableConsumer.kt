package app.catalog.controller

import com.talrerel.osmose.core.controller.error.ErrorBuilder
import io.reactivex.functions.Consumer

/**
 * Forwards a stream failure to the activity as a wrapped error.
 */
class ThrowableConsumer(
    private val owner: CatalogItemRunnable2Owner,
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        val activity = owner.controller.activity
        val mapper = ErrorBuilder.wrapError(t)
        activity.onError(mapper.talrerelError)
    }
}
