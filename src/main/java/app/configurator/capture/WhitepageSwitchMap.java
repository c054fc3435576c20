/*
 * Numbers five WHITEPAGE Inputs constants from 1 to 5 in an array indexed by ordinal(), filled
 * once at class initialization; all other Inputs constants read as 0.
 */
package app.configurator.capture;

import ui.listeners.ConfiguratorInputsListener;

public final class WhitepageSwitchMap {
    /**
     * Uses the same 1 to 5 range as EraserFixSwitchMap but in a separate array, so WHITEPAGE_BEGIN
     * and ERASER_FIX_APPLY each give 1 only within their own table.
     */
    public static final int[] configuratorInputMap = new int[ConfiguratorInputsListener.Inputs.values().length];

    static {
        configuratorInputMap[ConfiguratorInputsListener.Inputs.WHITEPAGE_BEGIN.ordinal()] = 1;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.WHITEPAGE_CANCEL.ordinal()] = 2;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.WHITEPAGE_OPEN_CAMERA.ordinal()] = 3;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.WHITEPAGE_TAKE_PHOTO.ordinal()] = 4;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.WHITEPAGE_VALIDATE.ordinal()] = 5;
    }
}
