/*
 * Maps CategoryAdapter.ItemType ordinals to case numbers: CATEGORY_CHILD is 1, FOOTER_LINK is 2
 * and FOOTER_TEXT is 3.
 */
package app.photo.adapter;

/**
 * Ordinal-to-case table for switches over CategoryAdapter.ItemType.
 */
public final class FooterItemTypeSwitchMap {
    public static final int[] SWITCH_MAP_ITEM_TYPE = new int[CategoryAdapter.ItemType.values().length];

    static {
        // Same order as SWITCH_MAP_ITEM_TYPE_3 in ChildTypeFooterSwitchMap; other item types read
        // 0.
        SWITCH_MAP_ITEM_TYPE[CategoryAdapter.ItemType.CATEGORY_CHILD.ordinal()] = 1;
        SWITCH_MAP_ITEM_TYPE[CategoryAdapter.ItemType.FOOTER_LINK.ordinal()] = 2;
        SWITCH_MAP_ITEM_TYPE[CategoryAdapter.ItemType.FOOTER_TEXT.ordinal()] = 3;
    }
}
