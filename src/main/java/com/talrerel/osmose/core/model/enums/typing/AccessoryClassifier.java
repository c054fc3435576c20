/*
 * Holds the accepted accessory classifier strings as constants, gathers them into one set, and
 * checks raw input against that set, answering null when nothing matches.
 */
package com.talrerel.osmose.core.model.enums.typing;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

public final class AccessoryClassifier {
    public static final String ARMREST = "armrest";
    public static final String FOOT = "foot";
    public static final String SEAT = "seat";

    /**
     * Filled once in the static block below with the three constants.
     */
    public static final Set<String> VALUES;

    static {
        final String[] values = new String[] {
                ARMREST,
                FOOT,
                SEAT
        };
        final Set<String> valuesSet = Sets.newHashSetWithExpectedSize(values.length);
        Collections.addAll(valuesSet, values);
        VALUES = valuesSet;
    }

    /**
     * Exact, case-sensitive match that returns the given string itself, or null for any other
     * value, null included.
     */
    public static String fromValue(final String value) {
        if (VALUES.contains(value)) {
            return value;
        }
        return null;
    }

    /**
     * Null becomes an empty string, which matches nothing and yields null; "Seat" lowercases with
     * a fixed locale to "seat" and is returned.
     */
    public static String toCleanValue(final String rawValue) {
        final String cleanedUpValue = rawValue == null ? "" : rawValue;
        final String lowercasedValue = cleanedUpValue.toLowerCase(Locale.ENGLISH);
        return fromValue(lowercasedValue);
    }
}
