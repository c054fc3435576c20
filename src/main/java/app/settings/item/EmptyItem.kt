/*
 * Declares a blank settings row of type EMPTY at a given position.
 */
package app.settings.item

class EmptyItem(position: Int) : SettingsItem(SettingsItem.ItemType.EMPTY, position)
