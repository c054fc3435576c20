package app.catalog.callbacks;

import app.catalog.navigation.ParametricController.ParametricData.Dimension;

// Ordinal lookup tables for switches over dimension axes.
public final class DimensionSwitchMaps {
    /**
     * Maps each axis ordinal to a case number from 1 to 3. Axes not listed keep 0.
     */
    public static final int[] $SwitchMap$app$runtime$navigation$parametric$dimensions$DimensionAxis = new int[Dimension.values().length];
    /**
     * Holds the same mapping as the table above but is a separate array, so each switch reading
     * one table is unaffected by writes to the other.
     */
    public static final int[] $SwitchMap$app$runtime$navigation$parametric$dimensions$DimensionAxis$;

    static {
        $SwitchMap$app$runtime$navigation$parametric$dimensions$DimensionAxis[Dimension.DEPTH.ordinal()] = 1;
        $SwitchMap$app$runtime$navigation$parametric$dimensions$DimensionAxis[Dimension.HEIGHT.ordinal()] = 2;
        $SwitchMap$app$runtime$navigation$parametric$dimensions$DimensionAxis[Dimension.WIDTH.ordinal()] = 3;
        // Filled with the same DEPTH=1, HEIGHT=2, WIDTH=3 numbering. Changing one table's numbers
        // means checking the switch that reads that table.
        $SwitchMap$app$runtime$navigation$parametric$dimensions$DimensionAxis$ = new int[Dimension.values().length];
        $SwitchMap$app$runtime$navigation$parametric$dimensions$DimensionAxis$[Dimension.DEPTH.ordinal()] = 1;
        $SwitchMap$app$runtime$navigation$parametric$dimensions$DimensionAxis$[Dimension.HEIGHT.ordinal()] = 2;
        $SwitchMap$app$runtime$navigation$parametric$dimensions$DimensionAxis$[Dimension.WIDTH.ordinal()] = 3;
    }
}
