package app.catalog.controller

import com.talrerel.osmose.core.controller.error.ErrorBuilder
import io.reactivex.functions.Consumer

class ProjectsErrorConsumer(
    private val owner: ProjectsSubscriptionProvider,
) : Consumer<Throwable> {
    /**
     * Reports a failure of the projects stream.
     */
    override fun accept(throwable: Throwable) {
        val activity = owner.presenter.controller.activity
        activity.onError(ErrorBuilder.wrapError(throwable).talrerelError)
    }
}
