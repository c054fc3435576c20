/*
 * Maps the saved visualization mode back to a spinner index that matches the positions used by
 * Mode3dSpinnerListener.
 */
package app.catalog.controller

import android.content.Context
import app.preferences.CustomAppPreferences
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

private class ViewerModeLookup(private val arAvailable: Boolean) : Function1<Context, Int> {
    override fun invoke(context: Context): Int {
        // VIEWER gives 2 when AR is available and 1 without it; AR gives 1; any other mode gives
        // 0.
        when (CustomAppPreferences.getVisualizationMode(context)) {
            Mode3d.VIEWER -> return if (arAvailable) 2 else 1
            Mode3d.AR -> return 1
            else -> {
            }
        }

        return 0
    }
}
