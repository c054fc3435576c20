/*
 * Spinner listener that turns the selected position into a Mode3d and saves it as the
 * visualization preference of the controller's activity.
 */
package app.catalog.controller

import android.view.View
import android.widget.AdapterView
import app.preferences.CustomAppPreferences
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

private class Mode3dSpinnerListener internal constructor(
    private val controller: SettingsControllerImpl,
    private val arAvailable: Boolean
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val mode: Mode3d
        // Position 1 means AR only when AR is available and the viewer otherwise, so with
        // arAvailable false both 1 and 2 save VIEWER; positions past 2 fall back to
        // SERVER_DEFAULT.
        when (position) {
            0 -> mode = Mode3d.SERVER_DEFAULT
            1 -> mode = if (this.arAvailable) Mode3d.AR else Mode3d.VIEWER
            2 -> mode = Mode3d.VIEWER
            else -> mode = Mode3d.SERVER_DEFAULT
        }

        CustomAppPreferences.setVisualizationMode(this.controller.baseActivity, mode)
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }
}
