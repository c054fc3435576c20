/*
 * Gives each listed Mode3d constant a fixed case number from 1 to 11, looked up by its ordinal, so
 * code can branch on that int instead of the enum's own ordering.
 */
package app.cache;

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

/**
 * Lookup table from {@link Mode3d} ordinals to switch case indices.
 */
public final class Mode3dSwitchMap {
    /**
     * There is one slot per Mode3d constant. A mode not set in the static block reads 0, which no
     * listed mode uses.
     */
    public static final int[] SWITCH_MAP_MODE_3D = new int[Mode3d.values().length];

    static {
        // The numbers follow these assignments, not the enum's ordinals, so reordering Mode3d
        // leaves every case number unchanged: AR stays 1.
        SWITCH_MAP_MODE_3D[Mode3d.AR.ordinal()] = 1;
        SWITCH_MAP_MODE_3D[Mode3d.FREEZE.ordinal()] = 2;
        SWITCH_MAP_MODE_3D[Mode3d.FREEZE_PRECOMPUTED.ordinal()] = 3;
        SWITCH_MAP_MODE_3D[Mode3d.ERASER.ordinal()] = 4;
        SWITCH_MAP_MODE_3D[Mode3d.FREEZE_WHITE_PAGE.ordinal()] = 5;
        SWITCH_MAP_MODE_3D[Mode3d.LINE_EDITOR.ordinal()] = 6;
        SWITCH_MAP_MODE_3D[Mode3d.MASK_EDITOR.ordinal()] = 7;
        SWITCH_MAP_MODE_3D[Mode3d.VERTICALITY.ordinal()] = 8;
        SWITCH_MAP_MODE_3D[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 9;
        SWITCH_MAP_MODE_3D[Mode3d.WHITEPAGE_CAMERA.ordinal()] = 10;
        SWITCH_MAP_MODE_3D[Mode3d.VIEWER.ordinal()] = 11;
    }
}
