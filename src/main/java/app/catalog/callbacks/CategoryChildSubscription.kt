/*
 * Holds the state shared by one load of category children and starts that load. Invoking it
 * subscribes to the source on the Android main thread. Each child goes to
 * CategoryChildAccumulator, an error goes to LoadErrorConsumer and completion goes to
 * CategoryChildrenRunnable.
 */
package app.catalog.callbacks

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryChildFragment
import app.list.items.AbstractListItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

class CategoryChildSubscription(
    val owner: CatalogCategoryChildFragment.ChildrenLoader,
    val context: CatalogCategoryChildFragment.Views,
    val source: io.reactivex.Flowable<*>,
    val items: ArrayList<AbstractListItem<*, *>>,
    val hasPrice: Ref.BooleanRef
) : () -> Disposable {
    override fun invoke(): Disposable =
        source.observeOn(AndroidSchedulers.mainThread()).subscribe(
            CategoryChildAccumulator<Any?>(this),
            LoadErrorConsumer<Throwable>(this),
            CategoryChildrenRunnable(this)
        )
}
