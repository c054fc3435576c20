/*
 * Maps the lowercase server strings "female" and "male" to enum constants and back, where
 * fromValue needs an exact match and throws IllegalArgumentException otherwise.
 */
package com.talrerel.osmose.core.model.enums.assembly;

import common.text.build.concat.Strings2;

import java.util.Locale;

public enum LocationType {
    FEMALE("female"),
    MALE("male");

    public final String serverValue;

    LocationType(String serverValue) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
    }

    public static LocationType fromValue(String value) {
        for (LocationType locationType : LocationType.values()) {
            if (locationType.serverValue.equals(value)) return locationType;
        }
        throw new IllegalArgumentException(
                Strings2.concat("Unrecognized location type : ", value));
    }

    /**
     * Lowercases with the English locale so "MALE" resolves to MALE; a null becomes the empty
     * string, which matches no constant and so still throws.
     */
    public static LocationType safeFromValue(String value) {
        return fromValue((value == null ? "" : value).toLowerCase(Locale.ENGLISH));
    }

    public String serverValue() {
        return serverValue;
    }
}
