package app.configurator.capture;

import ui.listeners.InputListener2;

/**
 * Case numbers for the whitepage inputs, 1 to 5. Every other ConfiguratorInput stays 0. This is
 * separate from the other ConfiguratorInput tables, so the same input can carry different numbers
 * in each.
 */
public final class WhitepageSwitchMap {
    public static final int[] configuratorInputMap = new int[InputListener2.ConfiguratorInput.values().length];

    static {
        configuratorInputMap[InputListener2.ConfiguratorInput.WHITEPAGE_BEGIN.ordinal()] = 1;
        configuratorInputMap[InputListener2.ConfiguratorInput.WHITEPAGE_CANCEL.ordinal()] = 2;
        configuratorInputMap[InputListener2.ConfiguratorInput.WHITEPAGE_OPEN_CAMERA.ordinal()] = 3;
        configuratorInputMap[InputListener2.ConfiguratorInput.WHITEPAGE_TAKE_PHOTO.ordinal()] = 4;
        configuratorInputMap[InputListener2.ConfiguratorInput.WHITEPAGE_VALIDATE.ordinal()] = 5;
    }
}
