/*
 * Gives LINE_EDITOR_BEGIN, LINE_EDITOR_CLEAR and LINE_EDITOR_VALIDATE_RESULT the numbers 1, 2 and
 * 3 in an array indexed by ordinal() and set once at class initialization; unlisted Inputs
 * constants read as 0.
 */
package app.configurator.capture;

import ui.listeners.ConfiguratorInputsListener;

public final class LineEditorSwitchMap {
    public static final int[] configuratorInputMap = new int[ConfiguratorInputsListener.Inputs.values().length];

    static {
        configuratorInputMap[ConfiguratorInputsListener.Inputs.LINE_EDITOR_BEGIN.ordinal()] = 1;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.LINE_EDITOR_CLEAR.ordinal()] = 2;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.LINE_EDITOR_VALIDATE_RESULT.ordinal()] = 3;
    }
}
