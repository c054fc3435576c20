package app.catalog.controller

import com.talrerel.osmose.core.controller.error.ErrorBuilder
import io.reactivex.functions.Consumer

class CartErrorConsumer2(
    private val owner: CatalogControllerImpl,
) : Consumer<Throwable> {
    /**
     * Reports a cart operation failure.
     */
    override fun accept(t: Throwable) {
        val activity = owner.activity
        val error = ErrorBuilder.errorFor(t)
        activity.onError(error.talrerelError)
    }
}
