/*
 * Returns the configurator_button_reset boolean resource from the given Resources.
 */
package app.enums.switchmaps

import android.content.res.Resources
import com.talrerel.osmose.android.maga.R

object ResetButtonVisibleProvider : (Resources) -> Boolean {
    override operator fun invoke(resources: Resources) = resources.getBoolean(R.bool.configurator_button_reset)
}
