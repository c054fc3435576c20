/*
 * Callbacks for accessory changes: setting a quantity, selecting or deselecting one, clearing all,
 * or reporting an option's loading progress; every object argument is nullable.
 */
package ui.listeners

import app.configurator.state.ConfiguratorStateManager
import com.talrerel.osmose.core.model.objects.server.Accessory

interface AccessoryListener {
    fun setAccessoryQuantity(quantity: Long, accessory: Accessory?)
    fun selectAccessory(accessory: Accessory?)
    fun onAccessoryOption(itemLoadingProgress: ConfiguratorStateManager.ItemLoadingProgress?)
    fun deselectAccessory(accessory: Accessory?)
    fun clearAccessories()
}
