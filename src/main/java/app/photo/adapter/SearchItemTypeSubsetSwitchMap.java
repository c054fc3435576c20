package app.photo.adapter;

import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem;

/**
 * Ordinal-to-case table for switches over SearchItem.SearchItemType.
 */
public final class SearchItemTypeSubsetSwitchMap {
    /**
     * MULTIPLE is not listed, so its slot stays 0 and a switch over it reaches default. Numbering:
     * BASIC=1, MULTIPLE_SUBITEM=2, SEPARATOR=3, STRING=4.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType = new int[SearchItem.SearchItemType.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType[SearchItem.SearchItemType.BASIC.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType[SearchItem.SearchItemType.MULTIPLE_SUBITEM.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType[SearchItem.SearchItemType.SEPARATOR.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType[SearchItem.SearchItemType.STRING.ordinal()] = 4;
    }
}
