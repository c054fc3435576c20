/*
 * Declares a settings row of type TALREREL at a given position.
 */
package app.settings.item

class TalrerelItem(position: Int) : SettingsItem(SettingsItem.ItemType.TALREREL, position)
