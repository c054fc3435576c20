package com.talrerel.osmose.core.model.enums.project;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

import java.util.Locale;

public enum EnvironmentType {
    NONE("none", Optional.absent()),
    ROOM_3D("room_3D", Optional.absent()),
    SERVER_CAPTURE("server_capture", Optional.of(Mode3d.FREEZE_PRECOMPUTED)),
    USER_CAPTURE("user_capture", Optional.of(Mode3d.FREEZE)),
    WHITEPAGE_CAPTURE("white_page", Optional.of(Mode3d.FREEZE_WHITE_PAGE)),
    WHITEPAGE_DRAFT("white_page_draft", Optional.of(Mode3d.WHITEPAGE_EDITOR));

    public final String serverValue;
    /**
     * Optional 3D mode required for this environment type.
     */
    public final Optional<Mode3d> required3dMode;

    EnvironmentType(final String serverValue, final Optional<Mode3d> required3dMode) {
        this.serverValue = serverValue;
        this.required3dMode = required3dMode;
    }

    public static EnvironmentType fromValue(final String val) {
        for (final EnvironmentType environmentType : EnvironmentType.values()) {
            if (environmentType.dbValue().equals(val)) {
                return environmentType;
            }
        }
        // Reached for null, an empty string or any casing other than the stored lowercase, since
        // this comparison is exact and case-sensitive.
        throw new IllegalArgumentException("Unrecognized environment type : " + val);
    }

    public static EnvironmentType safeFromValue(final String value) {
        // Null is mapped to an empty string and the input compared ignoring case; an unmatched value still
        // throws, unlike the shade styles, which fall back.
        final String cleanValue = value == null ? "" : value;
        for (final EnvironmentType environmentType : EnvironmentType.values()) {
            if (environmentType.dbValue().equalsIgnoreCase(cleanValue)) {
                return environmentType;
            }
        }
        return EnvironmentType.fromValue(cleanValue.toLowerCase(Locale.ENGLISH));
    }

    public final String dbValue() {
        return this.serverValue;
    }

    /**
     * Get optional "3D modes" that are linked to this environment type.
     *
     * @return Optional 3D mode.
     */
    public final Optional<Mode3d> required3dMode() {
        return this.required3dMode;
    }
}
