/*
 * Maps four SearchItem.SearchItemType constants to 1 to 4, in the order BASIC, MULTIPLE_SUBITEM,
 * SEPARATOR, STRING.
 */
package app.photo.adapter;

import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem;

/**
 * Ordinal-to-case table for switches over SearchItem.SearchItemType.
 */
public final class SearchItemTypeSubsetSwitchMap {
    public static final int[] SWITCH_MAP_SEARCH_ITEM_TYPE = new int[SearchItem.SearchItemType.values().length];

    static {
        // MULTIPLE is not listed and stays 0. Its ordinal therefore reads 0 while the four listed
        // types read 1 to 4.
        SWITCH_MAP_SEARCH_ITEM_TYPE[SearchItem.SearchItemType.BASIC.ordinal()] = 1;
        SWITCH_MAP_SEARCH_ITEM_TYPE[SearchItem.SearchItemType.MULTIPLE_SUBITEM.ordinal()] = 2;
        SWITCH_MAP_SEARCH_ITEM_TYPE[SearchItem.SearchItemType.SEPARATOR.ordinal()] = 3;
        SWITCH_MAP_SEARCH_ITEM_TYPE[SearchItem.SearchItemType.STRING.ordinal()] = 4;
    }
}
