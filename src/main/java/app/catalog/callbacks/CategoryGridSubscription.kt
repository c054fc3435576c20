/*
 * Holds the state of one category-grid load and starts that load. Invoking it subscribes to the
 * source on the Android main thread. Each category goes to CategoryAdapterConsumer, an error goes
 * to CategoryErrorLogConsumer and completion goes to CategoryGridUpdateRunnable.
 */
package app.catalog.callbacks

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryGridFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.HashSet

class CategoryGridSubscription(
    val owner: CatalogCategoryGridFragment.CategoriesLoader,
    val context: CatalogCategoryGridFragment.Views,
    val source: io.reactivex.Flowable<*>,
    val items: MutableList<Any?>,
    val hasPhotos: HashSet<Boolean>
) : () -> Disposable {
    override fun invoke(): Disposable =
        source.observeOn(AndroidSchedulers.mainThread()).subscribe(
            CategoryAdapterConsumer<Any?>(this),
            CategoryErrorLogConsumer<Throwable>(this),
            CategoryGridUpdateRunnable(this)
        )
}
