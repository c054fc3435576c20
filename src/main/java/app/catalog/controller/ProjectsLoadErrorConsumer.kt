package app.catalog.controller

import com.talrerel.osmose.core.controller.error.ErrorBuilder
import io.reactivex.functions.Consumer

class ProjectsLoadErrorConsumer(
    private val owner: ErrorConsumerHolder
) : Consumer<Throwable> {
    /**
     * Reports a failure while loading home slides.
     */
    override fun accept(t: Throwable) {
        val activity = owner.controller.activity
        val talrerelError = ErrorBuilder.errorFor(t)
        activity.onError(talrerelError.talrerelError)
    }
}
