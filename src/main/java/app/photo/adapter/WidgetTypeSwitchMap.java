package app.photo.adapter;

import app.settings.item.SettingsItem;

/**
 * Ordinal-to-case table for switches over WidgetType.
 */
public final class WidgetTypeSwitchMap {
    /**
     * Indexed by WidgetType ordinal and sized from values(), so every constant has a slot. A
     * constant with no assignment below keeps the int default 0, which matches no case label and
     * falls to the switch's default branch.
     */
    public static final int[] $SwitchMap$app$photo$settings$form$widget$WidgetType = new int[SettingsItem.ItemType.values().length];

    static {
        // Case numbers run 1 to 14 in this order; the reading switch depends on these exact
        // numbers, so renumbering one entry changes which branch handles it.
        $SwitchMap$app$photo$settings$form$widget$WidgetType[SettingsItem.ItemType.BUTTONS.ordinal()] = 1;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[SettingsItem.ItemType.BUTTON_WITH_LABEL.ordinal()] = 2;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[SettingsItem.ItemType.DECIMAL.ordinal()] = 3;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[SettingsItem.ItemType.EDIT_TEXT.ordinal()] = 4;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[SettingsItem.ItemType.EMPTY.ordinal()] = 5;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[SettingsItem.ItemType.TALREREL.ordinal()] = 6;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[SettingsItem.ItemType.SEPARATOR.ordinal()] = 7;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[SettingsItem.ItemType.SLIDER.ordinal()] = 8;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[SettingsItem.ItemType.SPINNER.ordinal()] = 9;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[SettingsItem.ItemType.LICENSE.ordinal()] = 10;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[SettingsItem.ItemType.SUBTITLE.ordinal()] = 11;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[SettingsItem.ItemType.SWITCH.ordinal()] = 12;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[SettingsItem.ItemType.TEXT_VALUE.ordinal()] = 13;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[SettingsItem.ItemType.TITLE.ordinal()] = 14;
    }
}
