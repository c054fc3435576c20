package com.talrerel.osmose.core.model.enums.shades;

import java.util.Locale;

/**
 * Possible shade rotation styles.
 */
public enum ShadeRotationStyle {
    DEACTIVATED("shade_rotation_deactivated"),
    ACTIVATED("shade_rotation_activated"),
    ACTIVABLE("shade_rotation_activable");

    public final String serverValue;

    ShadeRotationStyle(final String serverValue) {
        // Lowercased once here so safeFromValue can match on lowercased input.
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Get the shade rotation style matching a given value.
     *
     * @param val Value to look for
     * @return Associated shade rotation style
     * @throws IllegalArgumentException Exception raised if no matching style found
     */
    public static ShadeRotationStyle fromValue(final String val) {
        for (final ShadeRotationStyle rotationStyle : ShadeRotationStyle.values()) {
            // Exact, case-sensitive match; null or unknown input ends in the exception below.
            if (rotationStyle.serverValue().equals(val)) {
                return rotationStyle;
            }
        }
        throw new IllegalArgumentException("Unrecognized shade rotation style : " + val);
    }

    public static ShadeRotationStyle safeFromValue(String value) {
        // Null becomes an empty string, which matches no style and so falls back to DEACTIVATED.
        value = value == null ? "" : value.toLowerCase(Locale.ENGLISH);
        ShadeRotationStyle returnedStyle;
        try {
            returnedStyle = fromValue(value);
        } catch (IllegalArgumentException e) {
            // Any unrecognized value quietly becomes DEACTIVATED instead of failing.
            returnedStyle = DEACTIVATED;
        }
        return returnedStyle;
    }

    /**
     * Get the value used for communication with the server.
     *
     * @return Communication value
     */
    public String serverValue() {
        return this.serverValue;
    }
}
