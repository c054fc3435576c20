/*
 * Maps server strings for parametric entry points to constants, each with a flag telling whether
 * it needs parametric data; NONE is the only one that does not. Unlike fromValue, safeFromValue
 * never throws on unmatched input.
 */
package com.talrerel.osmose.core.model.enums.category;

import common.text.build.concat.Strings2;

import java.util.Locale;

public enum ParametricEntryPoint {
    NONE("parametric_none", false),
    OPTIMUM_V1("parametric_optimum_v1", true),
    OPTIMUM_OPTISSIME("parametric_optimum_optissime", true);

    public final String serverValue;
    public final boolean needsParametricData;

    ParametricEntryPoint(String serverValue, boolean needsParametricData) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
        this.needsParametricData = needsParametricData;
    }

    public static ParametricEntryPoint fromValue(String value) {
        for (ParametricEntryPoint parametricEntryPoint : ParametricEntryPoint.values()) {
            if (parametricEntryPoint.serverValue.equals(value)) return parametricEntryPoint;
        }
        throw new IllegalArgumentException(
                Strings2.concat("Unrecognized parametric entry point : ", value));
    }

    public static ParametricEntryPoint safeFromValue(String value) {
        value = (value == null ? "" : value).toLowerCase(Locale.ENGLISH);
        // Unknown, empty or null values fall back to NONE; for example "PARAMETRIC_OPTIMUM_V1"
        // lowercases to a match and returns OPTIMUM_V1, while "foo" returns NONE.
        try {
            return fromValue(value);
        } catch (IllegalArgumentException e) {
            return NONE;
        }
    }

    public boolean needsParametricData() {
        return needsParametricData;
    }

    public String serverValue() {
        return serverValue;
    }
}
