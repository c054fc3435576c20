/*
 * Maps the ordinals of three directory types to case numbers 1, 2 and 3. The array is sized from
 * values() when the class loads, so any other constant maps to 0.
 */
package app.settings;

import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;

/**
 * Ordinal lookup table for switches over {@link ExternalDirectoryType}.
 */
public final class ExternalDirectoryTypeMap {
    public static final int[] SWITCH_MAP_EXTERNAL_DIRECTORY_TYPE = new int[ExternalDirectoryType.values().length];

    static {
        SWITCH_MAP_EXTERNAL_DIRECTORY_TYPE[ExternalDirectoryType.DOWNLOADS.ordinal()] = 1;
        SWITCH_MAP_EXTERNAL_DIRECTORY_TYPE[ExternalDirectoryType.DOWNLOADS_GENERAL.ordinal()] = 2;
        SWITCH_MAP_EXTERNAL_DIRECTORY_TYPE[ExternalDirectoryType.SCREENSHOTS.ordinal()] = 3;
    }
}
