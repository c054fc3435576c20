package app.configurator.capture;

import ui.listeners.InputListener2;

/**
 * Case numbers for the eraser-fix inputs, 1 to 5. Every other ConfiguratorInput reads 0 and
 * reaches the default branch.
 */
public final class EraserFixSwitchMap {
    public static final int[] configuratorInputMap = new int[InputListener2.ConfiguratorInput.values().length];

    static {
        configuratorInputMap[InputListener2.ConfiguratorInput.ERASER_FIX_APPLY.ordinal()] = 1;
        configuratorInputMap[InputListener2.ConfiguratorInput.ERASER_FIX_BEGIN.ordinal()] = 2;
        configuratorInputMap[InputListener2.ConfiguratorInput.ERASER_FIX_CANCEL.ordinal()] = 3;
        configuratorInputMap[InputListener2.ConfiguratorInput.ERASER_FIX_RESET.ordinal()] = 4;
        configuratorInputMap[InputListener2.ConfiguratorInput.ERASER_FIX_VALIDATE.ordinal()] = 5;
    }
}
