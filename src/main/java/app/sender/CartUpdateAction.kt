/*
 * Completion callback that asks the owning controller's activity to refresh its cart content.
 */
package app.sender

import app.analytics.ConfiguratorSettings
import io.reactivex.functions.Action

class CartUpdateAction(private val cartLoader: CartLoader) : Action {
    override fun run() {
        cartLoader.parent.activity.refreshContent(ConfiguratorSettings.Refreshable.CART)
    }
}
