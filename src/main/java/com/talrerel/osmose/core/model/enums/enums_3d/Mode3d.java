/*
 * Maps 3D mode strings used by a server to constants, each carrying five fixed boolean flags that
 * callers read through the getters or public fields. Each constant's server string is lowercased
 * once at construction. fromValue matches input against it exactly and throws when nothing
 * matches. safeFromValue lowercases its input first and returns VIEWER instead of throwing, so
 * null, empty or unknown strings still yield a mode.
 */
package com.talrerel.osmose.core.model.enums.enums_3d;

import java.util.Locale;

public enum Mode3d {
    /**
     * Flag columns after the server string, in order: needsSpecificEnvironment, usesCamera,
     * displayCapture, displayWhitepageDraft, displayRoomConfiguration; the first two constants
     * have all five false.
     */
    SERVER_DEFAULT("server_default", false,  false, false, false, false),
    USE_COMPANY_VALUE("use_company_value", false,  false, false, false, false),
    AR("ar", false, true, false, false, false),
    ERASER("eraser", true,  false, false, false, false),
    FREEZE("freeze", true,false,  true, false, false),
    FREEZE_PRECOMPUTED("freeze_precomputed", true,  false, true, false, false),
    FREEZE_WHITE_PAGE("freeze_whitepage", true, false, true, false, false),
    LINE_EDITOR("line_editor", true, false, false, false, false),
    MASK_EDITOR("mask_editor", true, false, false, false, false),
    VERTICALITY("verticality", true, false, true, false, false),
    VIEWER("viewer", false, false, false, false, true),
    WHITEPAGE_CAMERA("whitepage_camera", false, false, false, true, false),
    WHITEPAGE_EDITOR("whitepage_editor", true, false, false, true, false);

    //<editor-fold desc="Attributes">
    public final String serverValue;

    public final boolean needsSpecificEnvironment;
    public final boolean usesCamera;

    public final boolean displayCapture;
    public final boolean displayWhitepageDraft;
    public final boolean displayRoomConfiguration;
    //</editor-fold>

    //<editor-fold desc="Constructors">
    Mode3d(String value, boolean needsSpecificEnvironment, boolean usesCamera, boolean capture,
           boolean displayWhitepageDraft, boolean displayRoomConfiguration) {
        // Lowercasing with a fixed locale keeps stored strings independent of the device locale,
        // so every lookup compares against lowercase text.
        this.serverValue = value.toLowerCase(Locale.ENGLISH);

        this.needsSpecificEnvironment = needsSpecificEnvironment;
        this.usesCamera = usesCamera;
        this.displayCapture = capture;
        this.displayWhitepageDraft = displayWhitepageDraft;
        this.displayRoomConfiguration = displayRoomConfiguration;
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public String serverValue() {
        return this.serverValue;
    }

    public final boolean needsSpecificEnvironment() {
        return this.needsSpecificEnvironment;
    }

    public final boolean useCamera() {
        return this.usesCamera;
    }

    public final boolean displayCapture() {
        return this.displayCapture;
    }

    public final boolean displayWhitepageDrafts() {
        return this.displayWhitepageDraft;
    }

    public final boolean displayRoomConfiguration() {
        return this.displayRoomConfiguration;
    }
    //</editor-fold>

    public static Mode3d fromValue(String serverValue) {
        for (Mode3d value : Mode3d.values()) {
            // The match is exact and case-sensitive: "ar" returns AR, while "AR" or null falls
            // through to the exception.
            if (value.serverValue.equals(serverValue)) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unrecognized 3D mode : " + serverValue);
    }

    public static Mode3d safeFromValue(String serverValue) {
        String safeServerValue = (serverValue == null) ? "" : serverValue;
        // Null has become "" and is lowercased here, so "AR" turns into "ar" and finds AR, while
        // null or "unknown" throws inside fromValue and lands on VIEWER below.
        safeServerValue = safeServerValue.toLowerCase(Locale.ENGLISH);
        try {
            return Mode3d.fromValue(safeServerValue);
        } catch (IllegalArgumentException e) {
            return Mode3d.VIEWER;
        }
    }
}
