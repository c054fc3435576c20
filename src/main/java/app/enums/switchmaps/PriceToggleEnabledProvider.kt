/*
 * Returns the enable_configurator_price_toggle boolean resource, resolved against the given
 * Resources and its configuration.
 */
package app.enums.switchmaps

import android.content.res.Resources
import com.talrerel.osmose.android.maga.R

object PriceToggleEnabledProvider : (Resources) -> Boolean {
    override operator fun invoke(resources: Resources) =
        resources.getBoolean(R.bool.enable_configurator_price_toggle)
}
