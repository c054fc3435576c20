package app.configurator.capture;

import ui.listeners.InputListener2;

/**
 * Case numbers for the line-editor inputs, 1 to 3. Every other ConfiguratorInput stays 0.
 */
public final class LineEditorSwitchMap {
    public static final int[] configuratorInputMap = new int[InputListener2.ConfiguratorInput.values().length];

    static {
        configuratorInputMap[InputListener2.ConfiguratorInput.LINE_EDITOR_BEGIN.ordinal()] = 1;
        configuratorInputMap[InputListener2.ConfiguratorInput.LINE_EDITOR_CLEAR.ordinal()] = 2;
        configuratorInputMap[InputListener2.ConfiguratorInput.LINE_EDITOR_VALIDATE_RESULT.ordinal()] = 3;
    }
}
