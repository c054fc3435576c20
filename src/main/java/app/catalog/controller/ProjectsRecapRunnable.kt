/*
 * Rebuilds the cart's recap rows from the owner's projects, then stops the cart listeners.
 */
package app.catalog.controller

import app.recap.row.BottomSeparatorRow
import app.recap.row.ConfigRow
import app.recap.row.ProjectRow
import app.recap.row.TopSeparatorRow
import io.reactivex.functions.Action

class ProjectsRecapRunnable(
    private val owner: SendItemsRunnable,
) : Action {
    override fun run() {
        val cart = owner.cart
        if (cart.enabled) {
            // The list is cleared so that rows from an earlier run are not kept; a disabled cart
            // keeps its rows untouched.
            cart.items.clear()
            val cartController = APIProvider.cartController()
            val projects = owner.projects
            val cartItems = cartController.cartItemsByProject(projects)
            // Each project adds a top separator, a summary row only when it has multiple items,
            // one config row per item, and a bottom separator. For example, two items plus the
            // summary row give five rows.
            for (cartItem in cartItems) {
                cart.items.add(TopSeparatorRow(cartItem.project()))
                if (cartItem.hasMultipleItems()) {
                    cart.items.add(ProjectRow(cartItem.project(), cartItem.productCount(), cartItem.productsPriceAsString()))
                }
                for (recapRow in cartItem.items()) {
                    cart.items.add(ConfigRow(recapRow))
                }
                cart.items.add(BottomSeparatorRow(cartItem.project()))
            }
        }
        // Listeners are stopped whether or not the cart was enabled.
        for (cartListener in owner.cart.listenerRegistry.listeners) {
            cartListener.onStop()
        }
    }
}
