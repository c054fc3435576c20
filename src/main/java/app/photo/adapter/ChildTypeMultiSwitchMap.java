/*
 * Fills four ChildType tables with the same numbers: FURNITURE gives 1 and SERVER_CAPTURE gives 2.
 * A switch looks up a constant's ordinal and branches on the number found.
 */
package app.photo.adapter;

import com.talrerel.osmose.core.model.enums.category_child.ChildType;

/**
 * Ordinal-to-case tables for switches over ChildType.
 */
public final class ChildTypeMultiSwitchMap {
    /**
     * Sized from values().length, so an ordinal read from any current ChildType constant stays in
     * range.
     */
    public static final int[] SWITCH_MAP_CHILD_TYPE = new int[ChildType.values().length];
    public static final int[] SWITCH_MAP_CHILD_TYPE_2;
    public static final int[] SWITCH_MAP_CHILD_TYPE_3;
    public static final int[] SWITCH_MAP_CHILD_TYPE_4;

    static {
        // All other ChildType constants stay at the int default of 0, a number none of these
        // tables assigns.
        SWITCH_MAP_CHILD_TYPE[ChildType.FURNITURE.ordinal()] = 1;
        SWITCH_MAP_CHILD_TYPE[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        // The _2 to _4 tables are created in this block, not at declaration, and are null until
        // it runs.
        SWITCH_MAP_CHILD_TYPE_2 = new int[ChildType.values().length];
        SWITCH_MAP_CHILD_TYPE_2[ChildType.FURNITURE.ordinal()] = 1;
        SWITCH_MAP_CHILD_TYPE_2[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        SWITCH_MAP_CHILD_TYPE_3 = new int[ChildType.values().length];
        SWITCH_MAP_CHILD_TYPE_3[ChildType.FURNITURE.ordinal()] = 1;
        SWITCH_MAP_CHILD_TYPE_3[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        // The last table repeats the same two entries. With the other three it gives four
        // independent arrays of equal content.
        SWITCH_MAP_CHILD_TYPE_4 = new int[ChildType.values().length];
        SWITCH_MAP_CHILD_TYPE_4[ChildType.FURNITURE.ordinal()] = 1;
        SWITCH_MAP_CHILD_TYPE_4[ChildType.SERVER_CAPTURE.ordinal()] = 2;
    }
}
