/*
 * A single-method callback that passes the clicked configuration together with its position in the
 * list.
 */
package app.ui.callbacks

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Click on a configuration, with its position in the list.
 */
interface ConfigurationClickListener {
    fun onConfigurationClicked(configuration: Configuration, position: Int)
}
