/*
 * Each callback names the accessory it concerns or carries the new loading progress. A removal
 * also carries the configuration instance id.
 */
package com.talrerel.osmose.core.controller.listeners

import app.configurator.state.ConfiguratorStateManager
import com.talrerel.osmose.core.model.objects.server.Accessory

/**
 * Told of the configurator's changes to the accessories of a configuration and of the loading of
 * its items.
 */
interface ConfiguratorConfigurationListener {
    fun displayShadesForAccessory(accessory: Accessory)

    fun updateShadesForAccessory(accessory: Accessory)

    fun onAccessoryRemoved(configurationInstanceId: Long, accessory: Accessory)

    fun onItemLoadingStateChanged(newProgress: ConfiguratorStateManager.ItemLoadingProgress)
}
