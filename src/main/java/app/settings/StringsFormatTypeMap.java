package app.settings;

import com.talrerel.osmose.core.model.enums.application.FormatType;
import com.talrerel.osmose.core.model.enums.application.Strings;

/**
 * Ordinal lookup tables for switches over {@link Strings} and {@link FormatType}.
 */
public final class StringsFormatTypeMap {
    /**
     * Indexed by Strings ordinal; unlisted constants stay 0 and fall to the default branch of a
     * switch using this table.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings = new int[Strings.values().length];
    /**
     * Assigned in the static block below, after the Strings table is filled; being final it must
     * be set exactly once there.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$application$FormatType;

    static {
        // Case numbers start at 1 so that 0 keeps meaning "no case"; each value must be unique
        // within this table.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.BULLET_SYMBOL.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CREDENTIALS_CURRENT_MAIL.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ELLIPSIZE_SYMBOL.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.FURNITURE_DIMENSION_UNIT_CM.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.FURNITURE_DIMENSION_UNIT_INCH.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.FURNITURE_DIMENSION_UNIT_M.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.FURNITURE_VOLUME_UNIT.ordinal()] = 7;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.NEWLINE.ordinal()] = 8;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SCREENSHOTATOR_EMPTY_G3DJ.ordinal()] = 9;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SCREENSHOTATOR_EMPTY_I3DB.ordinal()] = 10;
        // Sized from FormatType.values() so every ordinal is a valid index; constants not set
        // below read as 0.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$FormatType = new int[FormatType.values().length];
        // Numbering restarts at 1 because this table is independent of the Strings table.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$FormatType[FormatType.BOLD.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$FormatType[FormatType.BOLD_EMAIL.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$FormatType[FormatType.ITALIC.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$FormatType[FormatType.ITALIC_EMAIL.ordinal()] = 4;
    }
}
