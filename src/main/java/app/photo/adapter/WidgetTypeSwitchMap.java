package app.photo.adapter;

import app.photo.settings.form.widget.WidgetType;

/**
 * Ordinal-to-case table for switches over WidgetType.
 */
public final class WidgetTypeSwitchMap {
    /**
     * Indexed by WidgetType ordinal and sized from values(), so every constant has a slot. A
     * constant with no assignment below keeps the int default 0, which matches no case label and
     * falls to the switch's default branch.
     */
    public static final int[] $SwitchMap$app$photo$settings$form$widget$WidgetType = new int[WidgetType.values().length];

    static {
        // Case numbers run 1 to 14 in this order; the reading switch depends on these exact
        // numbers, so renumbering one entry changes which branch handles it.
        $SwitchMap$app$photo$settings$form$widget$WidgetType[WidgetType.BUTTONS.ordinal()] = 1;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[WidgetType.BUTTON_WITH_LABEL.ordinal()] = 2;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[WidgetType.DECIMAL.ordinal()] = 3;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[WidgetType.EDIT_TEXT.ordinal()] = 4;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[WidgetType.EMPTY.ordinal()] = 5;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[WidgetType.TALREREL.ordinal()] = 6;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[WidgetType.SEPARATOR.ordinal()] = 7;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[WidgetType.SLIDER.ordinal()] = 8;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[WidgetType.SPINNER.ordinal()] = 9;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[WidgetType.LICENSE.ordinal()] = 10;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[WidgetType.SUBTITLE.ordinal()] = 11;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[WidgetType.SWITCH.ordinal()] = 12;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[WidgetType.TEXT_VALUE.ordinal()] = 13;
        $SwitchMap$app$photo$settings$form$widget$WidgetType[WidgetType.TITLE.ordinal()] = 14;
    }
}
