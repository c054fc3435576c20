package com.talrerel.osmose.core.model.enums.shades;

import java.util.Locale;

public enum ShadeOpacityStyle {
    DEACTIVATED("blackout_support_deactivated"),
    ACTIVATED("blackout_support_activated"),
    ACTIVABLE("blackout_support_activable");

    public final String serverValue;

    ShadeOpacityStyle(final String serverValue) {
        // Server values are stored lowercased so lookups compare against a single casing.
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Get the shade opacity style matching a given value.
     *
     * @param val Value to look for
     * @return Associated shade opacity style
     * @throws IllegalArgumentException Exception raised if no matching style found
     */
    public static ShadeOpacityStyle fromValue(final String val) {
        for (final ShadeOpacityStyle rotationStyle : ShadeOpacityStyle.values()) {
            // Exact, case-sensitive match; null or unknown input ends in the exception below.
            if (rotationStyle.serverValue().equals(val)) {
                return rotationStyle;
            }
        }
        throw new IllegalArgumentException("Unrecognized shade opacity style : " + val);
    }

    public static ShadeOpacityStyle safeFromValue(final String value) {
        // Null becomes an empty string, which matches no style and so falls back to DEACTIVATED.
        final String searchedValue = value == null ? "" : value.toLowerCase(Locale.ENGLISH);
        ShadeOpacityStyle returnedStyle;
        try {
            returnedStyle = ShadeOpacityStyle.fromValue(searchedValue);
        } catch (final IllegalArgumentException e) {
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
