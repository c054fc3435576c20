/*
 * Numbers TextInputType constants for a switch, filled once at class load and indexed by ordinal:
 * AUTOCOMPLETE_TEXT 1, NUMBER 2, TEXT 3.
 */
package app.ui.widgets;

public final class FieldInputTypeSwitchMaps {
    public static final int[] INPUT_TYPE = new int[TextInputUtils.TextInputType.values().length];

    static {
        INPUT_TYPE[TextInputUtils.TextInputType.AUTOCOMPLETE_TEXT.ordinal()] = 1;
        INPUT_TYPE[TextInputUtils.TextInputType.NUMBER.ordinal()] = 2;
        INPUT_TYPE[TextInputUtils.TextInputType.TEXT.ordinal()] = 3;
    }
}
