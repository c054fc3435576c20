/*
 * Holds two ordinal tables that turn enum constants into case numbers. Each table is sized from
 * its enum's values() when the class loads.
 */
package app.settings;

import com.talrerel.osmose.core.model.enums.application.FormatType;
import com.talrerel.osmose.core.model.enums.application.Strings;

/**
 * Ordinal lookup tables for switches over {@link Strings} and {@link FormatType}.
 */
public final class StringsFormatTypeMap {
    public static final int[] SWITCH_MAP_STRINGS = new int[Strings.values().length];
    public static final int[] SWITCH_MAP_FORMAT_TYPE;

    static {
        // Ten Strings constants get 1 through 10 in listing order; for example, NEWLINE maps to 8,
        // and any constant not listed keeps the default 0.
        SWITCH_MAP_STRINGS[Strings.BULLET_SYMBOL.ordinal()] = 1;
        SWITCH_MAP_STRINGS[Strings.CREDENTIALS_CURRENT_MAIL.ordinal()] = 2;
        SWITCH_MAP_STRINGS[Strings.ELLIPSIZE_SYMBOL.ordinal()] = 3;
        SWITCH_MAP_STRINGS[Strings.FURNITURE_DIMENSION_UNIT_CM.ordinal()] = 4;
        SWITCH_MAP_STRINGS[Strings.FURNITURE_DIMENSION_UNIT_INCH.ordinal()] = 5;
        SWITCH_MAP_STRINGS[Strings.FURNITURE_DIMENSION_UNIT_M.ordinal()] = 6;
        SWITCH_MAP_STRINGS[Strings.FURNITURE_VOLUME_UNIT.ordinal()] = 7;
        SWITCH_MAP_STRINGS[Strings.NEWLINE.ordinal()] = 8;
        SWITCH_MAP_STRINGS[Strings.SCREENSHOTATOR_EMPTY_G3DJ.ordinal()] = 9;
        SWITCH_MAP_STRINGS[Strings.SCREENSHOTATOR_EMPTY_I3DB.ordinal()] = 10;
        // Assigned here rather than at the declaration, which a final field allows once in the
        // static block. The four format types take 1 through 4.
        SWITCH_MAP_FORMAT_TYPE = new int[FormatType.values().length];
        SWITCH_MAP_FORMAT_TYPE[FormatType.BOLD.ordinal()] = 1;
        SWITCH_MAP_FORMAT_TYPE[FormatType.BOLD_EMAIL.ordinal()] = 2;
        SWITCH_MAP_FORMAT_TYPE[FormatType.ITALIC.ordinal()] = 3;
        SWITCH_MAP_FORMAT_TYPE[FormatType.ITALIC_EMAIL.ordinal()] = 4;
    }
}
