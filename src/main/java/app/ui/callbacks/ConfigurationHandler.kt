/*
 * Contract with a resume hook and a call that applies a given runtime configuration.
 */
package app.ui.callbacks

import com.talrerel.osmose.core.model.objects.runtime.Configuration

interface ConfigurationHandler {

    fun onResume()

    fun applyConfiguration(configuration: Configuration)
}
