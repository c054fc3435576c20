/*
 * Maps ChildType and CategoryAdapter.ItemType ordinals to small case numbers, filling both tables
 * once when the class initializes.
 */
package app.photo.adapter;

import com.talrerel.osmose.core.model.enums.category_child.ChildType;

/**
 * Ordinal-to-case tables for switches over ChildType and CategoryAdapter.ItemType.
 */
public final class ChildTypeFooterLinkSwitchMap {
    /**
     * Sized from values().length, so every ChildType ordinal is a valid index. Constants other
     * than FURNITURE and SERVER_CAPTURE stay 0, which no case here uses.
     */
    public static final int[] SWITCH_MAP_CHILD_TYPE = new int[ChildType.values().length];
    public static final int[] SWITCH_MAP_ITEM_TYPE;

    static {
        SWITCH_MAP_CHILD_TYPE[ChildType.FURNITURE.ordinal()] = 1;
        SWITCH_MAP_CHILD_TYPE[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        // Created inside the block after the ChildType table. CATEGORY_CHILD gets 3, so a
        // CATEGORY_CHILD value reads 3 at index CATEGORY_CHILD.ordinal().
        SWITCH_MAP_ITEM_TYPE = new int[CategoryAdapter.ItemType.values().length];
        SWITCH_MAP_ITEM_TYPE[CategoryAdapter.ItemType.FOOTER_LINK.ordinal()] = 1;
        SWITCH_MAP_ITEM_TYPE[CategoryAdapter.ItemType.FOOTER_TEXT.ordinal()] = 2;
        SWITCH_MAP_ITEM_TYPE[CategoryAdapter.ItemType.CATEGORY_CHILD.ordinal()] = 3;
    }
}
