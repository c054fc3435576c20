/*
 * Rx completion action that calls the subscription's onSuccess with true.
 */
package app.ui.util

import io.reactivex.functions.Action

class ProductsLoadCompleteAction(
    private val productsLoader: ProductsSubscription
) : Action {

    override fun run() {
        productsLoader.onSuccess.invoke(true)
    }
}
