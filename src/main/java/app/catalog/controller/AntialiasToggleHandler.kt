/*
 * Saves a toggle's new checked state as the antialiasing flag, then refreshes the presenter's
 * views.
 */
package app.catalog.controller

import android.widget.CompoundButton
import app.preferences2.AppPreferences

class AntialiasToggleHandler(
    private val presenter: BaseNavigationController
) : Function2<CompoundButton, Boolean, Unit> {
    override operator fun invoke(compoundButton: CompoundButton, checked: Boolean) {
        AppPreferences.setBooleanAppParameter(
            compoundButton.context,
            "ANTIALIAS_ACTIVATION",
            checked
        )
        // The refresh comes after the save, so the redrawn views see the new flag.
        presenter.refreshViews()
    }
}
