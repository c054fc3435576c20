/*
 * Maps each PopupState ordinal to a switch case number at class initialisation: NONE 1, CREATED 2,
 * DISPLAYED 3.
 */
package app.ui.arrows;

public final class ViewStateSwitchMaps {
    public static final int[] DISPLAY_STATE = new int[DetailsPopup.PopupState.values().length];

    static {
        DISPLAY_STATE[DetailsPopup.PopupState.NONE.ordinal()] = 1;
        DISPLAY_STATE[DetailsPopup.PopupState.CREATED.ordinal()] = 2;
        DISPLAY_STATE[DetailsPopup.PopupState.DISPLAYED.ordinal()] = 3;
    }
}
