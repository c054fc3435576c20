/*
 * Rx error consumer that passes every throwable it receives to the onError callback of its
 * ProductsSubscription.
 */
package app.ui.util

import io.reactivex.functions.Consumer

class ProductsErrorConsumer<T : Throwable>(
    private val handler: ProductsSubscription
) : Consumer<T> {

    override fun accept(throwable: T) {
        handler.onError.invoke(throwable)
    }
}
