/*
 * Two ordinal-indexed tables over SettingsItem.ItemType give the listed widget types case numbers
 * 1 to 14, so two separate switches can branch on them. Both arrays are sized to values().length
 * and fill the same fourteen constants, only in different orders. A type missing from both reads
 * 0.
 */
package app.mobile.client.ui.adapters;

import app.settings.item.SettingsItem;

/**
 * Tables de correspondance des {@code switch} sur {@link SettingsItem.ItemType}.
 */
@SuppressWarnings("ALL")
public final class SettingsRowSwitchMaps {
    public static final int[] SWITCH_MAP_WIDGET = new int[SettingsItem.ItemType.values().length];
    /**
     * Assigned only inside the static block, after SWITCH_MAP_WIDGET is filled, because the field
     * is final with no initializer.
     */
    public static final int[] SWITCH_MAP_WIDGET_2;

    static {
        // In this table LICENSE is 6 and TALREREL is 7. In the _2 table TALREREL is 6,
        // SEPARATOR 7 and LICENSE 8.
        SWITCH_MAP_WIDGET[SettingsItem.ItemType.BUTTONS.ordinal()] = 1;
        // The numbers 1 to 5, BUTTONS through EMPTY, are the same in both tables.
        SWITCH_MAP_WIDGET[SettingsItem.ItemType.BUTTON_WITH_LABEL.ordinal()] = 2;
        SWITCH_MAP_WIDGET[SettingsItem.ItemType.DECIMAL.ordinal()] = 3;
        SWITCH_MAP_WIDGET[SettingsItem.ItemType.EDIT_TEXT.ordinal()] = 4;
        SWITCH_MAP_WIDGET[SettingsItem.ItemType.EMPTY.ordinal()] = 5;
        SWITCH_MAP_WIDGET[SettingsItem.ItemType.LICENSE.ordinal()] = 6;
        SWITCH_MAP_WIDGET[SettingsItem.ItemType.TALREREL.ordinal()] = 7;
        SWITCH_MAP_WIDGET[SettingsItem.ItemType.SLIDER.ordinal()] = 8;
        SWITCH_MAP_WIDGET[SettingsItem.ItemType.SEPARATOR.ordinal()] = 9;
        // From SPINNER on, both tables agree, with SPINNER at 10 through TITLE at 14, so only
        // numbers 6 to 9 must be matched against their own switch.
        SWITCH_MAP_WIDGET[SettingsItem.ItemType.SPINNER.ordinal()] = 10;
        SWITCH_MAP_WIDGET[SettingsItem.ItemType.SUBTITLE.ordinal()] = 11;
        SWITCH_MAP_WIDGET[SettingsItem.ItemType.SWITCH.ordinal()] = 12;
        SWITCH_MAP_WIDGET[SettingsItem.ItemType.TEXT_VALUE.ordinal()] = 13;
        SWITCH_MAP_WIDGET[SettingsItem.ItemType.TITLE.ordinal()] = 14;
        // From TALREREL to SLIDER the numbers differ from the first table. Copying a case number
        // between the two switches would pick the wrong widget.
        SWITCH_MAP_WIDGET_2 = new int[SettingsItem.ItemType.values().length];
        SWITCH_MAP_WIDGET_2[SettingsItem.ItemType.BUTTONS.ordinal()] = 1;
        SWITCH_MAP_WIDGET_2[SettingsItem.ItemType.BUTTON_WITH_LABEL.ordinal()] = 2;
        SWITCH_MAP_WIDGET_2[SettingsItem.ItemType.DECIMAL.ordinal()] = 3;
        SWITCH_MAP_WIDGET_2[SettingsItem.ItemType.EDIT_TEXT.ordinal()] = 4;
        SWITCH_MAP_WIDGET_2[SettingsItem.ItemType.EMPTY.ordinal()] = 5;
        SWITCH_MAP_WIDGET_2[SettingsItem.ItemType.TALREREL.ordinal()] = 6;
        SWITCH_MAP_WIDGET_2[SettingsItem.ItemType.SEPARATOR.ordinal()] = 7;
        SWITCH_MAP_WIDGET_2[SettingsItem.ItemType.LICENSE.ordinal()] = 8;
        SWITCH_MAP_WIDGET_2[SettingsItem.ItemType.SLIDER.ordinal()] = 9;
        SWITCH_MAP_WIDGET_2[SettingsItem.ItemType.SPINNER.ordinal()] = 10;
        SWITCH_MAP_WIDGET_2[SettingsItem.ItemType.SUBTITLE.ordinal()] = 11;
        SWITCH_MAP_WIDGET_2[SettingsItem.ItemType.SWITCH.ordinal()] = 12;
        SWITCH_MAP_WIDGET_2[SettingsItem.ItemType.TEXT_VALUE.ordinal()] = 13;
        // TITLE takes 14, the highest number in both tables; a new ItemType constant needs an
        // entry in each table, or both switches see it as 0.
        SWITCH_MAP_WIDGET_2[SettingsItem.ItemType.TITLE.ordinal()] = 14;
    }
}
