/*
 * Ignores the Resources it gets and returns the enableConfiguratorNavigation setting of
 * ModelConfiguration, read on each call.
 */
package app.enums.switchmaps

import android.content.res.Resources
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

object ConfiguratorNavigationEnabledProvider : (Resources) -> Boolean {
    override operator fun invoke(it: Resources) = ModelConfiguration.enableConfiguratorNavigation
}
