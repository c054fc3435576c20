/*
 * Gives HEADER, SHADE and ACCESSORY of ConfigurationAdapter.Row.Type the case numbers 1 to 3,
 * stored at each constant's ordinal; a type without an entry reads 0.
 */
package app.mobile.client.ui.adapters;

/**
 * Table de correspondance des {@code switch} sur
 * {@code ConfigurationAdapter.Row.Type}.
 */
@SuppressWarnings("ALL")
public final class ConfigurationRowSwitchMaps {
    public static final int[] SWITCH_MAP_TYPE = new int[ConfigurationAdapter.Row.Type.values().length];

    static {
        SWITCH_MAP_TYPE[ConfigurationAdapter.Row.Type.HEADER.ordinal()] = 1;
        SWITCH_MAP_TYPE[ConfigurationAdapter.Row.Type.SHADE.ordinal()] = 2;
        SWITCH_MAP_TYPE[ConfigurationAdapter.Row.Type.ACCESSORY.ordinal()] = 3;
    }
}
