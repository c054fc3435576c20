package app.enums.switchmaps;

import app.configurator.actions.UserContextManager;
import app.ui.util.HelpStepProvider;
import ui.listeners.ConfiguratorInputsListener;

/**
 * Ordinal lookup tables used by switch statements over hint displays, loader events and menu buttons.
 */
public final class MenuSwitchMap {
    /**
     * SWITCH_MAP_DISPLAY and SWITCH_MAP_DISPLAY_2 hold identical numbering, but they are separate arrays. A change to one
     * does not carry over to the other.
     */
    public static final int[] SWITCH_MAP_DISPLAY = new int[HelpStepProvider.StepType.values().length];
    public static final int[] SWITCH_MAP_DISPLAY_2;
    /**
     * Only FIRST_LOAD_FINISHED gets a number. Every other Loader event reads as 0 and goes to the
     * default branch of a switch.
     */
    public static final int[] SWITCH_MAP_EVENT;
    public static final int[] SWITCH_MAP_MENU_BUTTON;
    public static final int[] SWITCH_MAP_MENU_BUTTON_2;
    public static final int[] SWITCH_MAP_MENU_BUTTON_3;

    static {
        SWITCH_MAP_DISPLAY[HelpStepProvider.StepType.BUTTON.ordinal()] = 1;
        SWITCH_MAP_DISPLAY[HelpStepProvider.StepType.CENTER_PHOTO.ordinal()] = 2;
        SWITCH_MAP_DISPLAY[HelpStepProvider.StepType.GIF.ordinal()] = 3;
        SWITCH_MAP_DISPLAY_2 = new int[HelpStepProvider.StepType.values().length];
        SWITCH_MAP_DISPLAY_2[HelpStepProvider.StepType.BUTTON.ordinal()] = 1;
        SWITCH_MAP_DISPLAY_2[HelpStepProvider.StepType.CENTER_PHOTO.ordinal()] = 2;
        SWITCH_MAP_DISPLAY_2[HelpStepProvider.StepType.GIF.ordinal()] = 3;
        SWITCH_MAP_EVENT = new int[UserContextManager.UserTutorialState.values().length];
        SWITCH_MAP_EVENT[UserContextManager.UserTutorialState.FIRST_LOAD_FINISHED.ordinal()] = 1;
        // The eight buttons are numbered 1 to 8 in the order of these lines. Buttons not listed
        // map to 0.
        SWITCH_MAP_MENU_BUTTON = new int[ConfiguratorInputsListener.Inputs.values().length];
        SWITCH_MAP_MENU_BUTTON[ConfiguratorInputsListener.Inputs.CAMERA_MODES.ordinal()] = 1;
        SWITCH_MAP_MENU_BUTTON[ConfiguratorInputsListener.Inputs.MENU_CONFIGURATOR.ordinal()] = 2;
        SWITCH_MAP_MENU_BUTTON[ConfiguratorInputsListener.Inputs.MENU_END_ACTIONS.ordinal()] = 3;
        SWITCH_MAP_MENU_BUTTON[ConfiguratorInputsListener.Inputs.MENU_GENERAL.ordinal()] = 4;
        SWITCH_MAP_MENU_BUTTON[ConfiguratorInputsListener.Inputs.ADD_TO_CART.ordinal()] = 5;
        SWITCH_MAP_MENU_BUTTON[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN.ordinal()] = 6;
        SWITCH_MAP_MENU_BUTTON[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY.ordinal()] = 7;
        SWITCH_MAP_MENU_BUTTON[ConfiguratorInputsListener.Inputs.WHITEPAGE_CANCEL.ordinal()] = 8;
        // SWITCH_MAP_MENU_BUTTON_2 and SWITCH_MAP_MENU_BUTTON_3 number only the three cart and send buttons, as 1 to 3. In
        // these tables ADD_TO_CART is 1, while in the full MenuButton table it is 5. A switch must
        // read the table its case numbers were written for.
        SWITCH_MAP_MENU_BUTTON_2 = new int[ConfiguratorInputsListener.Inputs.values().length];
        SWITCH_MAP_MENU_BUTTON_2[ConfiguratorInputsListener.Inputs.ADD_TO_CART.ordinal()] = 1;
        SWITCH_MAP_MENU_BUTTON_2[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN.ordinal()] = 2;
        SWITCH_MAP_MENU_BUTTON_2[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY.ordinal()] = 3;
        SWITCH_MAP_MENU_BUTTON_3 = new int[ConfiguratorInputsListener.Inputs.values().length];
        SWITCH_MAP_MENU_BUTTON_3[ConfiguratorInputsListener.Inputs.ADD_TO_CART.ordinal()] = 1;
        SWITCH_MAP_MENU_BUTTON_3[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN.ordinal()] = 2;
        SWITCH_MAP_MENU_BUTTON_3[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY.ordinal()] = 3;
    }
}
