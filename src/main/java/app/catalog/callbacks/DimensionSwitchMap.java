package app.catalog.callbacks;

import app.catalog.navigation.ParametricController.ParametricData.Dimension;

// Ordinal lookup table for switches over dimension axes.
public final class DimensionSwitchMap {
    /**
     * Ordinal-indexed. DEPTH, HEIGHT and WIDTH map to 1, 2 and 3, and any other axis reads 0, the
     * default branch.
     */
    public static final int[] $SwitchMap$app$runtime$navigation$parametric$dimensions$DimensionAxis = new int[Dimension.values().length];

    static {
        $SwitchMap$app$runtime$navigation$parametric$dimensions$DimensionAxis[Dimension.DEPTH.ordinal()] = 1;
        $SwitchMap$app$runtime$navigation$parametric$dimensions$DimensionAxis[Dimension.HEIGHT.ordinal()] = 2;
        $SwitchMap$app$runtime$navigation$parametric$dimensions$DimensionAxis[Dimension.WIDTH.ordinal()] = 3;
    }
}
