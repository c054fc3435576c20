/*
 * Turns a failed children load into an error report carrying the generic error message and the
 * current category, then shows it through the catalog host.
 */
package app.catalog.callbacks

import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import core.android.errors.ErrorReport
import io.reactivex.functions.Consumer

class LoadErrorConsumer<T>(val owner: CategoryChildSubscription) : Consumer<T> {
    override fun accept(it: T) {
        val error = it as Throwable
        val host = owner.owner.fragment.catalogHost
        val report = ErrorReport.from(error)
        report.withMessage(AppUtils.getString(owner.context, R.string.error_generic))
        report.withCategory(owner.owner.fragment.catalogState.category)
        host.showError(report.error)
    }
}
