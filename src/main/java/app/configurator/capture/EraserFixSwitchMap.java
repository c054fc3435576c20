/*
 * Numbers five ERASER_FIX Inputs constants from 1 to 5 in an array indexed by ordinal(), filled
 * once at class initialization; every other Inputs constant reads as 0.
 */
package app.configurator.capture;

import ui.listeners.ConfiguratorInputsListener;

public final class EraserFixSwitchMap {
    /**
     * Sized from Inputs.values().length, so any Inputs ordinal is in range. The numbering is
     * independent of the other Inputs tables: ERASER_FIX_APPLY gives 1 here, and
     * SCREENSHOTATOR_FROM_FILE also gives 1 in EnumSwitchMaps.
     */
    public static final int[] configuratorInputMap = new int[ConfiguratorInputsListener.Inputs.values().length];

    static {
        configuratorInputMap[ConfiguratorInputsListener.Inputs.ERASER_FIX_APPLY.ordinal()] = 1;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.ERASER_FIX_BEGIN.ordinal()] = 2;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.ERASER_FIX_CANCEL.ordinal()] = 3;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.ERASER_FIX_RESET.ordinal()] = 4;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.ERASER_FIX_VALIDATE.ordinal()] = 5;
    }
}
