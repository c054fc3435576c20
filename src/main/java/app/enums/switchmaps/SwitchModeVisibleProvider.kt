/*
 * Shows the switch-mode button only when the configurator_button_switch_mode resource is true and
 * the modes AppPreferences reports as available for the kept Context include Mode3d.VIEWER;
 * preferences are read only if the resource is true.
 */
package app.enums.switchmaps

import android.content.Context
import android.content.res.Resources
import app.preferences2.AppPreferences
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

class SwitchModeVisibleProvider(
    private val context: Context,
) : (Resources) -> Boolean {
    override operator fun invoke(resources: Resources): Boolean {
        return resources.getBoolean(R.bool.configurator_button_switch_mode) && AppPreferences
            .getAvailableVisualizationModes(context).contains(Mode3d.VIEWER)
    }
}
