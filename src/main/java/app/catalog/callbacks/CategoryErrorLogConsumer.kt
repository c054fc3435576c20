/*
 * Handles a failed category-grid load by switching the fragment to grid view, refreshing its empty
 * state and logging the error.
 */
package app.catalog.callbacks

import android.util.Log
import io.reactivex.functions.Consumer

class CategoryErrorLogConsumer<T>(val state: CategoryGridSubscription) : Consumer<T> {
    override fun accept(it: T) {
        state.owner.fragment.categoryGridView = true
        state.owner.fragment.updateEmptyState()
        Log.e("CategoryListFragment", (it as Throwable).localizedMessage, it)
    }
}
