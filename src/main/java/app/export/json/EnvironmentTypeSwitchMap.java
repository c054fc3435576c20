/*
 * Maps EnvironmentType constants by ordinal to case numbers: ROOM_3D is 1, SERVER_CAPTURE is 2 and
 * NONE is 3.
 */
package app.export.json;

import com.talrerel.osmose.core.model.enums.project.EnvironmentType;

/**
 * Lookup table from {@link EnvironmentType} ordinals to switch case indices.
 */
public final class EnvironmentTypeSwitchMap {
    /**
     * Any EnvironmentType not assigned in the static block keeps the default of 0.
     */
    public static final int[] SWITCH_MAP_ENVIRONMENT_TYPE = new int[EnvironmentType.values().length];

    static {
        SWITCH_MAP_ENVIRONMENT_TYPE[EnvironmentType.ROOM_3D.ordinal()] = 1;
        SWITCH_MAP_ENVIRONMENT_TYPE[EnvironmentType.SERVER_CAPTURE.ordinal()] = 2;
        SWITCH_MAP_ENVIRONMENT_TYPE[EnvironmentType.NONE.ordinal()] = 3;
    }
}
