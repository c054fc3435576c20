package app.enums.switchmaps;

import app.main.base.android.views.Hint;

/**
 * Ordinal lookup tables used by switch statements over hint displays, loader events and menu buttons.
 */
public final class MenuSwitchMap {
    /**
     * Display and Display$ hold identical numbering, but they are separate arrays. A change to one
     * does not carry over to the other.
     */
    public static final int[] $SwitchMap$app$main$base$android$views$Hint$Display = new int[Hint.Display.values().length];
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
        $SwitchMap$app$main$base$android$views$Hint$Display[Hint.Display.BUTTON.ordinal()] = 1;
        $SwitchMap$app$main$base$android$views$Hint$Display[Hint.Display.CENTER_PHOTO.ordinal()] = 2;
        $SwitchMap$app$main$base$android$views$Hint$Display[Hint.Display.GIF.ordinal()] = 3;
        $SwitchMap$app$main$base$android$views$Hint$Display$ = new int[Hint.Display.values().length];
        $SwitchMap$app$main$base$android$views$Hint$Display$[Hint.Display.BUTTON.ordinal()] = 1;
        $SwitchMap$app$main$base$android$views$Hint$Display$[Hint.Display.CENTER_PHOTO.ordinal()] = 2;
        $SwitchMap$app$main$base$android$views$Hint$Display$[Hint.Display.GIF.ordinal()] = 3;
        $SwitchMap$app$main$base$core$engine$model$configuration$loading$Loader$Event = new int[app.main.base.core.engine.model.configuration.loading.Loader.Event.values().length];
        $SwitchMap$app$main$base$core$engine$model$configuration$loading$Loader$Event[app.main.base.core.engine.model.configuration.loading.Loader.Event.FIRST_LOAD_FINISHED.ordinal()] = 1;
        // The eight buttons are numbered 1 to 8 in the order of these lines. Buttons not listed
        // map to 0.
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton = new int[app.main.base.core.engine.ui.menu.MenuButton.values().length];
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[app.main.base.core.engine.ui.menu.MenuButton.CAMERA_MODES.ordinal()] = 1;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[app.main.base.core.engine.ui.menu.MenuButton.MENU_CONFIGURATOR.ordinal()] = 2;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[app.main.base.core.engine.ui.menu.MenuButton.MENU_END_ACTIONS.ordinal()] = 3;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[app.main.base.core.engine.ui.menu.MenuButton.MENU_GENERAL.ordinal()] = 4;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[app.main.base.core.engine.ui.menu.MenuButton.ADD_TO_CART.ordinal()] = 5;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[app.main.base.core.engine.ui.menu.MenuButton.DIRECT_SEND_BUTTON_MAIN.ordinal()] = 6;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[app.main.base.core.engine.ui.menu.MenuButton.DIRECT_SEND_BUTTON_SECONDARY.ordinal()] = 7;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton[app.main.base.core.engine.ui.menu.MenuButton.WHITEPAGE_CANCEL.ordinal()] = 8;
        // MenuButton$ and MenuButton$$ number only the three cart and send buttons, as 1 to 3. In
        // these tables ADD_TO_CART is 1, while in the full MenuButton table it is 5. A switch must
        // read the table its case numbers were written for.
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$ = new int[app.main.base.core.engine.ui.menu.MenuButton.values().length];
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$[app.main.base.core.engine.ui.menu.MenuButton.ADD_TO_CART.ordinal()] = 1;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$[app.main.base.core.engine.ui.menu.MenuButton.DIRECT_SEND_BUTTON_MAIN.ordinal()] = 2;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$[app.main.base.core.engine.ui.menu.MenuButton.DIRECT_SEND_BUTTON_SECONDARY.ordinal()] = 3;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$$ = new int[app.main.base.core.engine.ui.menu.MenuButton.values().length];
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$$[app.main.base.core.engine.ui.menu.MenuButton.ADD_TO_CART.ordinal()] = 1;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$$[app.main.base.core.engine.ui.menu.MenuButton.DIRECT_SEND_BUTTON_MAIN.ordinal()] = 2;
        $SwitchMap$app$main$base$core$engine$ui$menu$MenuButton$$[app.main.base.core.engine.ui.menu.MenuButton.DIRECT_SEND_BUTTON_SECONDARY.ordinal()] = 3;
    }
}
