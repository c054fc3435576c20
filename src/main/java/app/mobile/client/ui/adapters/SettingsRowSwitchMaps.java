package app.mobile.client.ui.adapters;

import app.settings.item.SettingsItem;

/**
 * Tables de correspondance des {@code switch} sur {@link SettingsItem.ItemType}.
 */
@SuppressWarnings("ALL")
public final class SettingsRowSwitchMaps {
    /**
     * All fourteen listed Widget constants get numbers 1 to 14. Any constant added later reads 0
     * until it is listed.
     */
    public static final int[] $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget = new int[SettingsItem.ItemType.values().length];
    /**
     * This table covers the same fourteen widgets but in a different order.
     */
    public static final int[] $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$;

    static {
        // In this table LICENSE is 6 and TALREREL is 7. In the $ table TALREREL is 6,
        // SEPARATOR 7 and LICENSE 8.
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget[SettingsItem.ItemType.BUTTONS.ordinal()] = 1;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget[SettingsItem.ItemType.BUTTON_WITH_LABEL.ordinal()] = 2;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget[SettingsItem.ItemType.DECIMAL.ordinal()] = 3;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget[SettingsItem.ItemType.EDIT_TEXT.ordinal()] = 4;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget[SettingsItem.ItemType.EMPTY.ordinal()] = 5;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget[SettingsItem.ItemType.LICENSE.ordinal()] = 6;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget[SettingsItem.ItemType.TALREREL.ordinal()] = 7;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget[SettingsItem.ItemType.SLIDER.ordinal()] = 8;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget[SettingsItem.ItemType.SEPARATOR.ordinal()] = 9;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget[SettingsItem.ItemType.SPINNER.ordinal()] = 10;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget[SettingsItem.ItemType.SUBTITLE.ordinal()] = 11;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget[SettingsItem.ItemType.SWITCH.ordinal()] = 12;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget[SettingsItem.ItemType.TEXT_VALUE.ordinal()] = 13;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget[SettingsItem.ItemType.TITLE.ordinal()] = 14;
        // From TALREREL to SLIDER the numbers differ from the first table. Copying a case number
        // between the two switches would pick the wrong widget.
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$ = new int[SettingsItem.ItemType.values().length];
        // Slots are addressed by ordinal(), so the order of Widget's declarations does not affect
        // these values.
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$[SettingsItem.ItemType.BUTTONS.ordinal()] = 1;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$[SettingsItem.ItemType.BUTTON_WITH_LABEL.ordinal()] = 2;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$[SettingsItem.ItemType.DECIMAL.ordinal()] = 3;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$[SettingsItem.ItemType.EDIT_TEXT.ordinal()] = 4;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$[SettingsItem.ItemType.EMPTY.ordinal()] = 5;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$[SettingsItem.ItemType.TALREREL.ordinal()] = 6;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$[SettingsItem.ItemType.SEPARATOR.ordinal()] = 7;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$[SettingsItem.ItemType.LICENSE.ordinal()] = 8;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$[SettingsItem.ItemType.SLIDER.ordinal()] = 9;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$[SettingsItem.ItemType.SPINNER.ordinal()] = 10;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$[SettingsItem.ItemType.SUBTITLE.ordinal()] = 11;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$[SettingsItem.ItemType.SWITCH.ordinal()] = 12;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$[SettingsItem.ItemType.TEXT_VALUE.ordinal()] = 13;
        $SwitchMap$app$mobile$client$ui$model$settings$SettingsRow$Widget$[SettingsItem.ItemType.TITLE.ordinal()] = 14;
    }
}
