package app.export.json;

import com.talrerel.osmose.core.model.enums.project.EnvironmentType;

/**
 * Lookup table from {@link EnvironmentType} ordinals to switch case indices.
 */
public final class EnvironmentTypeSwitchMap {
    /**
     * One slot per EnvironmentType constant; any constant not listed reads 0 and takes the default
     * branch.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$project$EnvironmentType = new int[EnvironmentType.values().length];

    static {
        // NONE is mapped explicitly to 3, so it is handled apart from unmapped constants at 0.
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$EnvironmentType[EnvironmentType.ROOM_3D.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$EnvironmentType[EnvironmentType.SERVER_CAPTURE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$EnvironmentType[EnvironmentType.NONE.ordinal()] = 3;
    }
}
