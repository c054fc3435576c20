/*
 * Function object that adds the given product ids to bookmarks through Controller.products() when
 * invoked. A successful finish calls onSuccess(true) through ProductsLoadCompleteAction, and a
 * failure calls onError through ProductsErrorConsumer. Each call starts a new subscription and
 * returns its Disposable for the caller to cancel.
 */
package app.ui.util

import app.analytics.Controller
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.disposables.Disposable

/**
 * Lambda class used to handle subscription to furniture bookmarks data streams.
 */
class ProductsSubscription(
    val products: ArrayList<Long>,
    val onSuccess: (done: Boolean) -> Unit,
    val onError: (throwable: Throwable) -> Unit
) : () -> Disposable {

    override fun invoke(): Disposable {
        return Controller.products()
            .addToBookmarks(products)
            .subscribe(
                ProductsLoadCompleteAction(this),
                ProductsErrorConsumer(this)
            )
    }
}
