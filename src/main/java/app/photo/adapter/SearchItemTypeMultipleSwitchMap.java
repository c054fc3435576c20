/*
 * Maps SearchItem.SearchItemType ordinals to case numbers. Only MULTIPLE is set, to 1.
 */
package app.photo.adapter;

import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem;

/**
 * Ordinal-to-case table for switches over SearchItem.SearchItemType.
 */
public final class SearchItemTypeMultipleSwitchMap {
    public static final int[] SWITCH_MAP_SEARCH_ITEM_TYPE = new int[SearchItem.SearchItemType.values().length];

    static {
        // Other types, such as BASIC or STRING, stay 0 and match no case.
        SWITCH_MAP_SEARCH_ITEM_TYPE[SearchItem.SearchItemType.MULTIPLE.ordinal()] = 1;
    }
}
