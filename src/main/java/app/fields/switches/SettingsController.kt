/*
 * Settings controller contract. It adds enums for section markers and display modes to the
 * BaseController lifecycle, plus SettingsListener, which receives section selection, scrolling,
 * dismissal and slider changes.
 */
package app.fields.switches

import app.settings.item.SettingsItem
import app.settings.item.SliderItem

interface SettingsController : BaseController {
    enum class SettingsSectionMarker {
        ECOLIX_ACCOUNT
    }

    enum class SettingsDisplayMode {
        FULL_MODE,
        LIVE_MODE
    }

    interface SettingsListener {
        fun onSectionSelected(section: SettingsItem?)

        fun onSectionScrolled(newSection: SettingsItem?, previousSection: SettingsItem?)

        fun onDismiss()

        /** A slider's new value is stored: the screen shows it. */
        fun onSliderChanged(slider: SliderItem)
    }
}
