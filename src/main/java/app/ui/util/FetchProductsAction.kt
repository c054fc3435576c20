/*
 * A subscription factory: each invoke subscribes to removing the given ids from bookmarks and
 * returns the Disposable.
 */
package app.ui.util

import app.controller.Controller

internal class FetchProductsAction(
    private val ids: ArrayList<Long>,
    internal val onDone: (Boolean) -> Unit,
    internal val onError: (Throwable) -> Unit
) : () -> io.reactivex.disposables.Disposable {

    override fun invoke(): io.reactivex.disposables.Disposable {
        return Controller.products().removeFromBookmarks(ids).subscribe(
            {
                // The removal passes false, meaning the item is now not bookmarked.
                onDone(false)
            },
            { onError.invoke(it) }
        )
    }
}
