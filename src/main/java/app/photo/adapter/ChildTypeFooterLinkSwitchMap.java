package app.photo.adapter;

import com.talrerel.osmose.core.model.enums.category_child.ChildType;

/**
 * Ordinal-to-case tables for switches over ChildType and CategoryAdapter.ItemType.
 */
public final class ChildTypeFooterLinkSwitchMap {
    /**
     * ChildType constants other than FURNITURE and SERVER_CAPTURE keep 0 and take the default
     * branch.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType = new int[ChildType.values().length];
    public static final int[] $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        // Assigned in the static block after the ChildType table, so it is null until
        // initialization gets here. Order: FOOTER_LINK=1, FOOTER_TEXT=2, CATEGORY_CHILD=3.
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType = new int[CategoryAdapter.ItemType.values().length];
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType[CategoryAdapter.ItemType.FOOTER_LINK.ordinal()] = 1;
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType[CategoryAdapter.ItemType.FOOTER_TEXT.ordinal()] = 2;
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType[CategoryAdapter.ItemType.CATEGORY_CHILD.ordinal()] = 3;
    }
}
