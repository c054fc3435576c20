/*
 * Maps the DEPTH, HEIGHT and WIDTH axes to 1, 2 and 3 by ordinal, filled once at class
 * initialization.
 */
package app.catalog.callbacks;

import app.catalog.navigation.ParametricController.ParametricData.Dimension;

// Ordinal lookup table for switches over dimension axes.
public final class DimensionSwitchMap {
    /**
     * Any other Dimension constant keeps the default 0.
     */
    public static final int[] SWITCH_MAP_DIMENSION_AXIS = new int[Dimension.values().length];

    static {
        SWITCH_MAP_DIMENSION_AXIS[Dimension.DEPTH.ordinal()] = 1;
        SWITCH_MAP_DIMENSION_AXIS[Dimension.HEIGHT.ordinal()] = 2;
        SWITCH_MAP_DIMENSION_AXIS[Dimension.WIDTH.ordinal()] = 3;
    }
}
