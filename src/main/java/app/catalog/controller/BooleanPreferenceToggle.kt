/*
 * Stores a toggle's checked state through the custom preferences boolean setting, using the
 * button's context.
 */
package app.catalog.controller

import android.widget.CompoundButton
import app.preferences.CustomAppPreferences

object BooleanPreferenceToggle : Function2<CompoundButton, Boolean, Unit> {
    override fun invoke(button: CompoundButton, checked: Boolean) {
        CustomAppPreferences.setBooleanSetting(button.context, checked)
    }
}
