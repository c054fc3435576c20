package app.photo.adapter;

import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem;

/**
 * Ordinal-to-case tables for switches over SearchItem.SearchItemType.
 */
public final class SearchItemTypeSwitchMap {
    /**
     * Two tables over the same enum with different numbering. This first one covers all five
     * listed constants, numbered 1 to 5.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType = new int[SearchItem.SearchItemType.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType$;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType[SearchItem.SearchItemType.BASIC.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType[SearchItem.SearchItemType.MULTIPLE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType[SearchItem.SearchItemType.MULTIPLE_SUBITEM.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType[SearchItem.SearchItemType.SEPARATOR.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType[SearchItem.SearchItemType.STRING.ordinal()] = 5;
        // The second table leaves out MULTIPLE, so MULTIPLE stays 0 and falls to default. The
        // numbering shifts down as a result: MULTIPLE_SUBITEM is 2 here but 3 in the first table.
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType$ = new int[SearchItem.SearchItemType.values().length];
        // Case numbers are only meaningful for the switch that reads this array. Do not share them
        // between the two tables.
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType$[SearchItem.SearchItemType.BASIC.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType$[SearchItem.SearchItemType.MULTIPLE_SUBITEM.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType$[SearchItem.SearchItemType.SEPARATOR.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$search$SearchItem$SearchItemType$[SearchItem.SearchItemType.STRING.ordinal()] = 4;
    }
}
