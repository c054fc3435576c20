/*
 * Maps the lowercase strings "talrerel" and "hbm" to constants; fromValue needs an exact match and
 * throws IllegalArgumentException otherwise, while safeFromValue lowercases first and turns null
 * into an empty string that matches nothing.
 */
package com.talrerel.osmose.core.model.enums.documents;

import common.text.build.concat.Strings2;

public enum InternalType {
    TALREREL("talrerel"),
    HOME_BY_ME("hbm");

    public final String value;

    InternalType(String value) {
        this.value = value.toLowerCase();
    }

    public static InternalType fromValue(String value) {
        for (InternalType fileType : InternalType.values()) {
            if (fileType.value.equals(value)) return fileType;
        }
        throw new IllegalArgumentException(
                Strings2.concat("Unrecognized file type : ", value));
    }

    public static InternalType safeFromValue(String value) {
        return fromValue((value == null ? "" : value).toLowerCase());
    }

    public String value() {
        return value;
    }
}
