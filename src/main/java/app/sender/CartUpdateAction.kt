package app.sender

import app.analytics.ConfiguratorSettings
import app.util.Action

/**
 * Completion callback that asks the parent's activity to rebind its cart targets.
 */
class CartUpdateAction(private val cartLoader: CartLoader) : Action {
    override fun run() {
        cartLoader.parent.baseActivity.bindTargets(ConfiguratorSettings.Refreshable.CART)
    }
}
