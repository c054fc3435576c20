/*
 * Validates photo orientation strings against the VALUES set built from LANDSCAPE and PORTRAIT,
 * returning the input unchanged when it is accepted.
 */
package com.talrerel.osmose.core.model.enums.documents;

import com.google.common.collect.Sets;

import common.text.build.concat.Strings2;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * List of values for photo orientations.
 */
public final class PhotoOrientation {
    /** The photo is probably a landscape photo. */
    public static final String LANDSCAPE = "landscape";

    /** The photo is probably a portrait photo. */
    public static final String PORTRAIT = "portrait";

    public static final
    Set<String> VALUES;
    static {
        final String[] values = { LANDSCAPE, PORTRAIT };
        VALUES = Sets.newHashSetWithExpectedSize(values.length);
        Collections.addAll(VALUES, values);
    }

    public static String fromValue(String value) {
        // Matching is case-sensitive, so "Portrait" is rejected here and accepted only through
        // safeFromValue; there a null becomes the empty string and still throws.
        if (!VALUES.contains(value)) {
            throw new IllegalArgumentException(
                    Strings2.concat("Unrecognized photo orientation : ", value));
        }
        return value;
    }

    public static String safeFromValue(String value) {
        return fromValue((value == null ? "" : value).toLowerCase(Locale.ENGLISH));
    }
}
