/*
 * Rx action that calls the FetchProductsAction's onDone callback with false.
 */
package app.ui.util

import io.reactivex.functions.Action

internal class ProductsLoadIncompleteAction(
    private val loader: FetchProductsAction
) : Action {

    override fun run() {
        loader.onDone.invoke(false)
    }
}
