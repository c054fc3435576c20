package app.catalog.controller

import android.widget.CompoundButton
import app.preferences.CustomAppPreferences

object BooleanPreferenceToggle : Function2<CompoundButton, Boolean, Unit> {
    override fun invoke(p1: CompoundButton, p2: Boolean) {
        // Stores the switch state as a boolean setting.
        CustomAppPreferences.setBooleanSetting(p1.context, p2)
    }
}
