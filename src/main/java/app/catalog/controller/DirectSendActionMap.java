/*
 * Maps three ConfiguratorInputsListener.Inputs constants to case numbers in two tables indexed by
 * ordinal and filled once at class initialization. A caller reads table[input.ordinal()], and
 * inputs not listed read 0.
 */
package app.catalog.controller;

import ui.listeners.ConfiguratorInputsListener;

/** Case indexes for switches over cart and direct send buttons, looked up by ordinal. */
public final class DirectSendActionMap {
    public static final int[] BUTTON_TYPE = new int[ConfiguratorInputsListener.Inputs.values().length];
    public static final int[] OTHER_BUTTON_TYPE;

    static {
        BUTTON_TYPE[ConfiguratorInputsListener.Inputs.ADD_TO_CART.ordinal()] = 1;
        BUTTON_TYPE[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN.ordinal()] = 2;
        BUTTON_TYPE[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY.ordinal()] = 3;
        // OTHER_BUTTON_TYPE repeats the 1, 2, 3 numbering of BUTTON_TYPE in a separate array, so
        // each table can be renumbered on its own.
        OTHER_BUTTON_TYPE = new int[ConfiguratorInputsListener.Inputs.values().length];
        OTHER_BUTTON_TYPE[ConfiguratorInputsListener.Inputs.ADD_TO_CART.ordinal()] = 1;
        OTHER_BUTTON_TYPE[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN.ordinal()] = 2;
        OTHER_BUTTON_TYPE[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY.ordinal()] = 3;
    }
}
