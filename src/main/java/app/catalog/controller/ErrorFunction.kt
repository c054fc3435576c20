package app.catalog.controller

import app.activities.base.BaseActivity
import com.talrerel.osmose.core.controller.error.ErrorBuilder

class ErrorFunction(
    private val activity: BaseActivity
) : Function1<ErrorBuilder.TalrerelError, Unit> {
    /**
     * Passes the error straight to the activity's handler.
     */
    override operator fun invoke(talrerelError: ErrorBuilder.TalrerelError) {
        activity.onError(talrerelError)
    }
}
