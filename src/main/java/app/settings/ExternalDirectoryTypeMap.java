package app.settings;

import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;

/**
 * Ordinal lookup table for switches over {@link ExternalDirectoryType}.
 */
public final class ExternalDirectoryTypeMap {
    /**
     * Indexed by enum ordinal; constants not listed keep 0, so a switch over this table sends them
     * to its default branch. Sized from values() so reordering the enum never overflows it.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$application$ExternalDirectoryType = new int[ExternalDirectoryType.values().length];

    static {
        // Case numbers start at 1 because 0 marks an unmapped constant.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$ExternalDirectoryType[ExternalDirectoryType.DOWNLOADS.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$ExternalDirectoryType[ExternalDirectoryType.DOWNLOADS_GENERAL.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$ExternalDirectoryType[ExternalDirectoryType.SCREENSHOTS.ordinal()] = 3;
    }
}
