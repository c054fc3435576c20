package app.cache;

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

/**
 * Lookup table from {@link Mode3d} ordinals to switch case indices.
 */
public final class Mode3dSwitchMap {
    /**
     * One slot per Mode3d constant; a constant added later reads 0 until it is listed here.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d = new int[Mode3d.values().length];

    static {
        // Indices 1 to 11 follow listing order, not ordinal order, so reordering Mode3d leaves the
        // case numbers as they are.
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.AR.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.FREEZE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.FREEZE_PRECOMPUTED.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.ERASER.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.FREEZE_WHITE_PAGE.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.LINE_EDITOR.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.MASK_EDITOR.ordinal()] = 7;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.VERTICALITY.ordinal()] = 8;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 9;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.WHITEPAGE_CAMERA.ordinal()] = 10;
        // VIEWER takes the highest index, 11; a new entry should take the next free number rather
        // than reuse one.
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.VIEWER.ordinal()] = 11;
    }
}
