/*
 * Saves a switch's checked state as the boolean app parameter
 * CONFIGURATOR_SCRIPTS_DETAILED_REPORTS, using the context of the screenshotator view's root. Each
 * toggle writes the new value at once.
 */
package app.fragments.listeners

import android.content.Context
import android.widget.CompoundButton
import app.preferences2.AppPreferences
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment

class DetailedReportsCheckListener constructor(
    private val parentFragment: ScreenshotatorFragment.ScreenshotatorView,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton?,
        isChecked: Boolean,
    ) {
        val context: Context = parentFragment.root.getContext()
        AppPreferences
            .setBooleanAppParameter(context, "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS", isChecked)
    }
}
