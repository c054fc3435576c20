package app.enums.switchmaps;

import com.talrerel.osmose.core.model.enums.project.EnvironmentType;

// Maps enum ordinals to the case indices of the matching switch statement.
public final class EnvironmentSwitchMap {
    /**
     * Indexed by EnvironmentType ordinal, with cases numbered 1 to 4. NONE gets its own case, so
     * it does not fall through to the default.
     */
    public static final int[] ENVIRONMENT_TYPE = new int[EnvironmentType.values().length];

    static {
        ENVIRONMENT_TYPE[EnvironmentType.USER_CAPTURE.ordinal()] = 1;
        ENVIRONMENT_TYPE[EnvironmentType.WHITEPAGE_CAPTURE.ordinal()] = 2;
        ENVIRONMENT_TYPE[EnvironmentType.ROOM_3D.ordinal()] = 3;
        ENVIRONMENT_TYPE[EnvironmentType.NONE.ordinal()] = 4;
    }
}
