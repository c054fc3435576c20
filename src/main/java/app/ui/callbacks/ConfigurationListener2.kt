package app.ui.callbacks

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Click on a configuration, with its position in the list.
 */
interface ConfigurationListener2 {
    fun onConfigurationClicked(configuration: Configuration, position: Int)
}
