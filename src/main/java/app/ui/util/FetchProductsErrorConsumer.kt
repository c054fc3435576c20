/*
 * Rx error consumer that passes every throwable it receives to the onError callback of its
 * FetchProductsAction.
 */
package app.ui.util

import io.reactivex.functions.Consumer

internal class FetchProductsErrorConsumer<T : Throwable>(
    private val loader: FetchProductsAction
) : Consumer<T> {

    override fun accept(throwable: T) {
        loader.onError.invoke(throwable)
    }
}
