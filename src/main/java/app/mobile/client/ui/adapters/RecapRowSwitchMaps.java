/*
 * Numbers the CONFIG, PROJECT, PROJECT_BOTTOM_SEPARATOR and PROJECT_TOP_SEPARATOR row types 1 to
 * 4, indexed by ordinal. It matches SWITCH_MAP_SECTION in ProjectRecapSwitchMaps, but the two
 * arrays are filled separately.
 */
package app.mobile.client.ui.adapters;

import app.recap.row.RecapRow;

/**
 * Table de correspondance des {@code switch} sur {@link RecapRow.Section}.
 */
@SuppressWarnings("ALL")
public final class RecapRowSwitchMaps {
    public static final int[] SWITCH_MAP_SECTION = new int[RecapRow.RowType.values().length];

    static {
        SWITCH_MAP_SECTION[RecapRow.RowType.CONFIG.ordinal()] = 1;
        SWITCH_MAP_SECTION[RecapRow.RowType.PROJECT.ordinal()] = 2;
        SWITCH_MAP_SECTION[RecapRow.RowType.PROJECT_BOTTOM_SEPARATOR.ordinal()] = 3;
        SWITCH_MAP_SECTION[RecapRow.RowType.PROJECT_TOP_SEPARATOR.ordinal()] = 4;
    }
}
