/*
 * Fills two SearchItem.SearchItemType tables with different numberings. The first covers five
 * types and the second leaves MULTIPLE out.
 */
package app.photo.adapter;

import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem;

/**
 * Ordinal-to-case tables for switches over SearchItem.SearchItemType.
 */
public final class SearchItemTypeSwitchMap {
    /**
     * BASIC through STRING map to 1 to 5. A MULTIPLE value reads 2 here.
     */
    public static final int[] SWITCH_MAP_SEARCH_ITEM_TYPE = new int[SearchItem.SearchItemType.values().length];
    public static final int[] SWITCH_MAP_SEARCH_ITEM_TYPE_2;

    static {
        SWITCH_MAP_SEARCH_ITEM_TYPE[SearchItem.SearchItemType.BASIC.ordinal()] = 1;
        SWITCH_MAP_SEARCH_ITEM_TYPE[SearchItem.SearchItemType.MULTIPLE.ordinal()] = 2;
        SWITCH_MAP_SEARCH_ITEM_TYPE[SearchItem.SearchItemType.MULTIPLE_SUBITEM.ordinal()] = 3;
        SWITCH_MAP_SEARCH_ITEM_TYPE[SearchItem.SearchItemType.SEPARATOR.ordinal()] = 4;
        SWITCH_MAP_SEARCH_ITEM_TYPE[SearchItem.SearchItemType.STRING.ordinal()] = 5;
        // The second table is created here and is null until this block assigns it.
        SWITCH_MAP_SEARCH_ITEM_TYPE_2 = new int[SearchItem.SearchItemType.values().length];
        // MULTIPLE is absent, so it reads 0. MULTIPLE_SUBITEM reads 2 here but 3 in the first
        // table.
        SWITCH_MAP_SEARCH_ITEM_TYPE_2[SearchItem.SearchItemType.BASIC.ordinal()] = 1;
        SWITCH_MAP_SEARCH_ITEM_TYPE_2[SearchItem.SearchItemType.MULTIPLE_SUBITEM.ordinal()] = 2;
        SWITCH_MAP_SEARCH_ITEM_TYPE_2[SearchItem.SearchItemType.SEPARATOR.ordinal()] = 3;
        SWITCH_MAP_SEARCH_ITEM_TYPE_2[SearchItem.SearchItemType.STRING.ordinal()] = 4;
    }
}
