package app.enums.switchmaps;

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

// Maps enum ordinals to the case indices of the matching switch statements.
public final class Mode3dSwitchMaps2 {
    /**
     * Indexed by Mode3d ordinal; constants left unassigned hold 0 and match no case. This table
     * uses the same order as ModeSwitchMaps.MODE_3D_THIRD.
     */
    public static final int[] MODE_3D = new int[Mode3d.values().length];
    public static final int[] INDICATIVE_PRICE_MODE;

    static {
        MODE_3D[Mode3d.AR.ordinal()] = 1;
        MODE_3D[Mode3d.FREEZE.ordinal()] = 2;
        MODE_3D[Mode3d.FREEZE_PRECOMPUTED.ordinal()] = 3;
        MODE_3D[Mode3d.FREEZE_WHITE_PAGE.ordinal()] = 4;
        MODE_3D[Mode3d.VIEWER.ordinal()] = 5;
        MODE_3D[Mode3d.ERASER.ordinal()] = 6;
        MODE_3D[Mode3d.LINE_EDITOR.ordinal()] = 7;
        MODE_3D[Mode3d.MASK_EDITOR.ordinal()] = 8;
        MODE_3D[Mode3d.VERTICALITY.ordinal()] = 9;
        MODE_3D[Mode3d.WHITEPAGE_CAMERA.ordinal()] = 10;
        MODE_3D[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 11;
        // Sized from VisualizationTopBarView.LegendType, so any further constant in that enum gets 0
        // and falls to the default branch.
        INDICATIVE_PRICE_MODE = new int[VisualizationTopBarView.LegendType.values().length];
        INDICATIVE_PRICE_MODE[VisualizationTopBarView.LegendType.INDICATIVE_PRICE_SIMPLE.ordinal()] = 1;
        INDICATIVE_PRICE_MODE[VisualizationTopBarView.LegendType.INDICATIVE_PRICE_VARIANTS.ordinal()] = 2;
    }
}
