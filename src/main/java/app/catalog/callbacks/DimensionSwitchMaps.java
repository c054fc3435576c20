/*
 * Holds two tables with the same contents, each mapping DEPTH, HEIGHT and WIDTH to 1, 2 and 3 by
 * ordinal. They are separate arrays, so writing to one leaves the other unchanged.
 */
package app.catalog.callbacks;

import app.catalog.navigation.ParametricController.ParametricData.Dimension;

// Ordinal lookup tables for switches over dimension axes.
public final class DimensionSwitchMaps {
    public static final int[] SWITCH_MAP_DIMENSION_AXIS = new int[Dimension.values().length];
    public static final int[] SWITCH_MAP_DIMENSION_AXIS_2;

    static {
        SWITCH_MAP_DIMENSION_AXIS[Dimension.DEPTH.ordinal()] = 1;
        SWITCH_MAP_DIMENSION_AXIS[Dimension.HEIGHT.ordinal()] = 2;
        SWITCH_MAP_DIMENSION_AXIS[Dimension.WIDTH.ordinal()] = 3;
        // The second table is allocated inside the static block after the first is filled, because
        // this final field has no initializer of its own.
        SWITCH_MAP_DIMENSION_AXIS_2 = new int[Dimension.values().length];
        SWITCH_MAP_DIMENSION_AXIS_2[Dimension.DEPTH.ordinal()] = 1;
        SWITCH_MAP_DIMENSION_AXIS_2[Dimension.HEIGHT.ordinal()] = 2;
        SWITCH_MAP_DIMENSION_AXIS_2[Dimension.WIDTH.ordinal()] = 3;
    }
}
