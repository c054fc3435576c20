/*
 * Maps SettingsItem.ItemType ordinals to case numbers 1 to 14, one per listed constant. The table
 * is filled once when the class initializes.
 */
package app.photo.adapter;

import app.settings.item.SettingsItem;

/**
 * Ordinal-to-case table for switches over WidgetType.
 */
public final class WidgetTypeSwitchMap {
    /**
     * Indexed by SettingsItem.ItemType ordinals, and sized from that enum's values().length.
     */
    public static final int[] SWITCH_MAP_WIDGET_TYPE = new int[SettingsItem.ItemType.values().length];

    static {
        SWITCH_MAP_WIDGET_TYPE[SettingsItem.ItemType.BUTTONS.ordinal()] = 1;
        SWITCH_MAP_WIDGET_TYPE[SettingsItem.ItemType.BUTTON_WITH_LABEL.ordinal()] = 2;
        SWITCH_MAP_WIDGET_TYPE[SettingsItem.ItemType.DECIMAL.ordinal()] = 3;
        SWITCH_MAP_WIDGET_TYPE[SettingsItem.ItemType.EDIT_TEXT.ordinal()] = 4;
        SWITCH_MAP_WIDGET_TYPE[SettingsItem.ItemType.EMPTY.ordinal()] = 5;
        // TALREREL gets 6. Its value reads 6 at index TALREREL.ordinal().
        SWITCH_MAP_WIDGET_TYPE[SettingsItem.ItemType.TALREREL.ordinal()] = 6;
        SWITCH_MAP_WIDGET_TYPE[SettingsItem.ItemType.SEPARATOR.ordinal()] = 7;
        SWITCH_MAP_WIDGET_TYPE[SettingsItem.ItemType.SLIDER.ordinal()] = 8;
        SWITCH_MAP_WIDGET_TYPE[SettingsItem.ItemType.SPINNER.ordinal()] = 9;
        SWITCH_MAP_WIDGET_TYPE[SettingsItem.ItemType.LICENSE.ordinal()] = 10;
        SWITCH_MAP_WIDGET_TYPE[SettingsItem.ItemType.SUBTITLE.ordinal()] = 11;
        SWITCH_MAP_WIDGET_TYPE[SettingsItem.ItemType.SWITCH.ordinal()] = 12;
        SWITCH_MAP_WIDGET_TYPE[SettingsItem.ItemType.TEXT_VALUE.ordinal()] = 13;
        // Any SettingsItem.ItemType constant not listed above keeps 0, a number none of the
        // fourteen entries uses.
        SWITCH_MAP_WIDGET_TYPE[SettingsItem.ItemType.TITLE.ordinal()] = 14;
    }
}
