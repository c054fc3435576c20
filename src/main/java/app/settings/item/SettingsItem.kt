/*
 * Fixes each row's kind and position at construction. refresh has an empty default, so only rows
 * that override it react.
 */
package app.settings.item

import android.content.Context

/**
 * One row of the settings list: its kind decides the row layout, its position the order. Rows
 * that show a value read from the preferences re-read it in [refresh].
 */
abstract class SettingsItem(val type: ItemType, val position: Int) {

    /**
     * Declaration order fixes the ordinals 0 to 13, so inserting a kind shifts every ordinal after
     * it.
     */
    enum class ItemType {
        TITLE,
        SWITCH,
        TEXT_VALUE,
        SLIDER,
        SPINNER,
        DECIMAL,
        EDIT_TEXT,
        BUTTONS,
        BUTTON_WITH_LABEL,
        TALREREL,
        EMPTY,
        SUBTITLE,
        SEPARATOR,
        LICENSE
    }

    open fun refresh(context: Context) {}
}
