package app.enums.switchmaps;

import app.configurator.actions.UserContextManager;
import app.ui.util.HelpStepProvider;
import ui.listeners.ConfiguratorInputsListener;

/**
 * Ordinal lookup tables used by switch statements over hint displays, loader events and menu buttons.
 */
public final class MenuSwitchMap {
    /**
     * Display and Display$ hold identical numbering, but they are separate arrays. A change to one
     * does not carry over to the other.
     */
    public static final int[] $SwitchMap$app$main$base$android$views$Hint$Display = new int[HelpStepProvider.StepType.values().length];
    public static final int[] $SwitchMap$app$main$base$android$views$Hint$Display$;
    /**
     * Only FIRST_LOAD_FINISHED gets a number. Every other Loader event reads as 0 and goes to the
     * default branch of a switch.
     */
    public static final int[] $SwitchMap$app$main$base$core$engine$model$configuration$loading$Loader$Event;
    public static final int[] $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton;
    public static final int[] $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$;
    public static final int[] $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$$;

    static {
        $SwitchMap$app$main$base$android$views$Hint$Display[HelpStepProvider.StepType.BUTTON.ordinal()] = 1;
        $SwitchMap$app$main$base$android$views$Hint$Display[HelpStepProvider.StepType.CENTER_PHOTO.ordinal()] = 2;
        $SwitchMap$app$main$base$android$views$Hint$Display[HelpStepProvider.StepType.GIF.ordinal()] = 3;
        $SwitchMap$app$main$base$android$views$Hint$Display$ = new int[HelpStepProvider.StepType.values().length];
        $SwitchMap$app$main$base$android$views$Hint$Display$[HelpStepProvider.StepType.BUTTON.ordinal()] = 1;
        $SwitchMap$app$main$base$android$views$Hint$Display$[HelpStepProvider.StepType.CENTER_PHOTO.ordinal()] = 2;
        $SwitchMap$app$main$base$android$views$Hint$Display$[HelpStepProvider.StepType.GIF.ordinal()] = 3;
        $SwitchMap$app$main$base$core$engine$model$configuration$loading$Loader$Event = new int[UserContextManager.UserTutorialState.values().length];
        $SwitchMap$app$main$base$core$engine$model$configuration$loading$Loader$Event[UserContextManager.UserTutorialState.FIRST_LOAD_FINISHED.ordinal()] = 1;
        // The eight buttons are numbered 1 to 8 in the order of these lines. Buttons not listed
        // map to 0.
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton = new int[ConfiguratorInputsListener.Inputs.values().length];
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[ConfiguratorInputsListener.Inputs.CAMERA_MODES.ordinal()] = 1;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[ConfiguratorInputsListener.Inputs.MENU_CONFIGURATOR.ordinal()] = 2;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[ConfiguratorInputsListener.Inputs.MENU_END_ACTIONS.ordinal()] = 3;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[ConfiguratorInputsListener.Inputs.MENU_GENERAL.ordinal()] = 4;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[ConfiguratorInputsListener.Inputs.ADD_TO_CART.ordinal()] = 5;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN.ordinal()] = 6;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY.ordinal()] = 7;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[ConfiguratorInputsListener.Inputs.WHITEPAGE_CANCEL.ordinal()] = 8;
        // MenuButton$ and MenuButton$$ number only the three cart and send buttons, as 1 to 3. In
        // these tables ADD_TO_CART is 1, while in the full MenuButton table it is 5. A switch must
        // read the table its case numbers were written for.
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$ = new int[ConfiguratorInputsListener.Inputs.values().length];
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$[ConfiguratorInputsListener.Inputs.ADD_TO_CART.ordinal()] = 1;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN.ordinal()] = 2;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY.ordinal()] = 3;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$$ = new int[ConfiguratorInputsListener.Inputs.values().length];
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$$[ConfiguratorInputsListener.Inputs.ADD_TO_CART.ordinal()] = 1;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$$[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN.ordinal()] = 2;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$$[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY.ordinal()] = 3;
    }
}
