/*
 * Passes each error from the loader's stream to its manager's handleError.
 */
package app.ui.util

import io.reactivex.functions.Consumer

internal class ErrorHandler<T>(val manager: CategoryCatalogLoader) : Consumer<T> {
    override fun accept(o: T) {
        manager.manager.handleError(o as Throwable)
    }
}
