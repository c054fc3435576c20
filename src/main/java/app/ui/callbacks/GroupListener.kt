/*
 * Callback for a selected settings item; the item is nullable, so implementers must handle null.
 */
package app.ui.callbacks

import app.settings.item.SettingsItem

interface GroupListener {
    fun onGroupSelected(settingsItem: SettingsItem?)
}
