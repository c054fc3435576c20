/*
 * Holds four ChildType tables and three CategoryAdapter.ItemType tables, all filled in one static
 * block when the class first initializes. The ChildType tables hold equal contents: FURNITURE maps
 * to 1 and SERVER_CAPTURE to 2. The ItemType tables do not all agree, so a caller must read the
 * table whose numbering its switch expects.
 */
package app.photo.adapter;

import com.talrerel.osmose.core.model.enums.category_child.ChildType;

/**
 * Ordinal-to-case tables for switches over ChildType and CategoryAdapter.ItemType.
 */
public final class ChildTypeFooterSwitchMap {
    /**
     * Only this table is created at its declaration; the other six are assigned in the static
     * block and are null until it runs.
     */
    public static final int[] SWITCH_MAP_CHILD_TYPE = new int[ChildType.values().length];
    public static final int[] SWITCH_MAP_ITEM_TYPE;
    public static final int[] SWITCH_MAP_CHILD_TYPE_2;
    public static final int[] SWITCH_MAP_ITEM_TYPE_2;
    public static final int[] SWITCH_MAP_CHILD_TYPE_3;
    public static final int[] SWITCH_MAP_ITEM_TYPE_3;
    public static final int[] SWITCH_MAP_CHILD_TYPE_4;

    static {
        SWITCH_MAP_CHILD_TYPE[ChildType.FURNITURE.ordinal()] = 1;
        SWITCH_MAP_CHILD_TYPE[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        // FOOTER_LINK maps to 1, FOOTER_TEXT to 2 and CATEGORY_CHILD to 3. Any ItemType constant
        // not listed stays 0.
        SWITCH_MAP_ITEM_TYPE = new int[CategoryAdapter.ItemType.values().length];
        SWITCH_MAP_ITEM_TYPE[CategoryAdapter.ItemType.FOOTER_LINK.ordinal()] = 1;
        SWITCH_MAP_ITEM_TYPE[CategoryAdapter.ItemType.FOOTER_TEXT.ordinal()] = 2;
        SWITCH_MAP_ITEM_TYPE[CategoryAdapter.ItemType.CATEGORY_CHILD.ordinal()] = 3;
        // Each table is a separate array with its own entries, so changing one leaves the others
        // as they are.
        SWITCH_MAP_CHILD_TYPE_2 = new int[ChildType.values().length];
        SWITCH_MAP_CHILD_TYPE_2[ChildType.FURNITURE.ordinal()] = 1;
        SWITCH_MAP_CHILD_TYPE_2[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        SWITCH_MAP_ITEM_TYPE_2 = new int[CategoryAdapter.ItemType.values().length];
        SWITCH_MAP_ITEM_TYPE_2[CategoryAdapter.ItemType.FOOTER_LINK.ordinal()] = 1;
        SWITCH_MAP_ITEM_TYPE_2[CategoryAdapter.ItemType.FOOTER_TEXT.ordinal()] = 2;
        SWITCH_MAP_ITEM_TYPE_2[CategoryAdapter.ItemType.CATEGORY_CHILD.ordinal()] = 3;
        SWITCH_MAP_CHILD_TYPE_3 = new int[ChildType.values().length];
        SWITCH_MAP_CHILD_TYPE_3[ChildType.FURNITURE.ordinal()] = 1;
        SWITCH_MAP_CHILD_TYPE_3[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        // This table numbers the three item types in a different order from the first two ItemType
        // tables.
        SWITCH_MAP_ITEM_TYPE_3 = new int[CategoryAdapter.ItemType.values().length];
        // CATEGORY_CHILD is 1 here but 3 in SWITCH_MAP_ITEM_TYPE. Mixing the tables would send a
        // CATEGORY_CHILD value to the case meant for FOOTER_LINK.
        SWITCH_MAP_ITEM_TYPE_3[CategoryAdapter.ItemType.CATEGORY_CHILD.ordinal()] = 1;
        SWITCH_MAP_ITEM_TYPE_3[CategoryAdapter.ItemType.FOOTER_LINK.ordinal()] = 2;
        SWITCH_MAP_ITEM_TYPE_3[CategoryAdapter.ItemType.FOOTER_TEXT.ordinal()] = 3;
        // No ItemType table follows this last ChildType table, so the counts of the two kinds
        // differ.
        SWITCH_MAP_CHILD_TYPE_4 = new int[ChildType.values().length];
        SWITCH_MAP_CHILD_TYPE_4[ChildType.FURNITURE.ordinal()] = 1;
        SWITCH_MAP_CHILD_TYPE_4[ChildType.SERVER_CAPTURE.ordinal()] = 2;
    }
}
