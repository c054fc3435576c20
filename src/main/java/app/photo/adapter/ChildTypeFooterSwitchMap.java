package app.photo.adapter;

import com.talrerel.osmose.core.model.enums.category_child.ChildType;

/**
 * Ordinal-to-case tables for switches over ChildType and CategoryAdapter.ItemType.
 */
public final class ChildTypeFooterSwitchMap {
    /**
     * Each array is a separate table with its own numbering, indexed by ordinal. ChildType
     * constants other than FURNITURE and SERVER_CAPTURE stay 0 and reach the default branch.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType = new int[ChildType.values().length];
    public static final int[] $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$;
    public static final int[] $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType$;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$;
    public static final int[] $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        // The tables after the first are assigned inside this block rather than at declaration. A
        // switch reading one of them during class initialization would see null and throw.
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType = new int[CategoryAdapter.ItemType.values().length];
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType[CategoryAdapter.ItemType.FOOTER_LINK.ordinal()] = 1;
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType[CategoryAdapter.ItemType.FOOTER_TEXT.ordinal()] = 2;
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType[CategoryAdapter.ItemType.CATEGORY_CHILD.ordinal()] = 3;
        // This duplicates the first ChildType table value for value. It stays a separate array, so
        // each switch can be changed on its own.
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$ = new int[ChildType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType$ = new int[CategoryAdapter.ItemType.values().length];
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType$[CategoryAdapter.ItemType.FOOTER_LINK.ordinal()] = 1;
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType$[CategoryAdapter.ItemType.FOOTER_TEXT.ordinal()] = 2;
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType$[CategoryAdapter.ItemType.CATEGORY_CHILD.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$ = new int[ChildType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType$$ = new int[CategoryAdapter.ItemType.values().length];
        // Unlike the other ItemType tables here, this one numbers CATEGORY_CHILD first:
        // CATEGORY_CHILD=1, FOOTER_LINK=2, FOOTER_TEXT=3. Swapping it with another table would
        // route items to the wrong branch.
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType$$[CategoryAdapter.ItemType.CATEGORY_CHILD.ordinal()] = 1;
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType$$[CategoryAdapter.ItemType.FOOTER_LINK.ordinal()] = 2;
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType$$[CategoryAdapter.ItemType.FOOTER_TEXT.ordinal()] = 3;
        // Fourth ChildType table, with the same 1 and 2 numbering as the other three.
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$ = new int[ChildType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$[ChildType.SERVER_CAPTURE.ordinal()] = 2;
    }
}
