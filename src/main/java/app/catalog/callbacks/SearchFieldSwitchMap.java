/*
 * Maps eight SearchField constants to labels 1 to 8 by ordinal in one static block. The array is
 * sized from values(), so every field's ordinal is in range.
 */
package app.catalog.callbacks;

import com.talrerel.osmose.core.model.enums.furniture.SearchField;

// Ordinal lookup table for switches over search fields.
public final class SearchFieldSwitchMap {
    public static final int[] SWITCH_MAP_SEARCH_FIELD = new int[SearchField.values().length];

    static {
        // Any field not listed below reads 0.
        SWITCH_MAP_SEARCH_FIELD[SearchField.COLLECTION.ordinal()] = 1;
        SWITCH_MAP_SEARCH_FIELD[SearchField.DIMENSION_X.ordinal()] = 2;
        SWITCH_MAP_SEARCH_FIELD[SearchField.DIMENSION_Y.ordinal()] = 3;
        SWITCH_MAP_SEARCH_FIELD[SearchField.DIMENSION_Z.ordinal()] = 4;
        SWITCH_MAP_SEARCH_FIELD[SearchField.NAME.ordinal()] = 5;
        SWITCH_MAP_SEARCH_FIELD[SearchField.PROVIDER.ordinal()] = 6;
        SWITCH_MAP_SEARCH_FIELD[SearchField.REFERENCE.ordinal()] = 7;
        SWITCH_MAP_SEARCH_FIELD[SearchField.SIMPLE_SEARCH.ordinal()] = 8;
    }
}
