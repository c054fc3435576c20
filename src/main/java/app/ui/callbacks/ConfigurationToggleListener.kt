/*
 * Callback that is told a configuration was toggled, with a flag for whether it should display.
 */
package app.ui.callbacks

import com.talrerel.osmose.core.model.objects.runtime.Configuration

interface ConfigurationToggleListener {
    fun onConfigurationToggled(configuration: Configuration, shouldDisplay: Boolean)
}
