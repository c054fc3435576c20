/*
 * Wraps a stream error in an ErrorReport and reports it to the fragment's base controller. The
 * emitted value must be a Throwable.
 */
package app.catalog.callbacks

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountOptissimeFragment
import core.android.errors.ErrorReport
import io.reactivex.functions.Consumer

class OptissimeErrorConsumer<T>(val owner: CatalogParametricItemCountOptissimeFragment) : Consumer<T> {
    override fun accept(it: T) {
        owner.baseController.onError(ErrorReport.from(it as Throwable).error)
    }
}
