/*
 * Holds the accepted file type strings as constants and gathers them into the VALUES set in a
 * static initializer, which fromValue checks against. Validation returns the same string rather
 * than a wrapper type, so callers keep working with plain strings.
 */
package com.talrerel.osmose.core.model.enums.documents;

import com.google.common.collect.Sets;

import common.text.build.concat.Strings2;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * List of values for file types.
 */
public final class FileType {
    public static final String ANCHOR = "anchor";

    /** Binary file. */
    public static final String BIN = "bin";

    public static final String CATALOG_BACKGROUND = "catalogbackground";

    public static final String MARKERSET_DAT = "datfile";

    public static final String MARKSET_XML = "xmlfile";

    /** 3D Model. */
    public static final String MODEL = "model";

    public static final String PARAM = "param";

    /** A photo file. */
    public static final String PHOTO = "photo";

    /** Save files. */
    public static final String PROJECT = "project";

    public static final String TEXTURE = "texture";

    /** Font. */
    public static final String TTF = "ttf";

    public static final
    Set<String> VALUES;
    static {
        // A new constant must also be added to this array, otherwise fromValue rejects it.
        final String[] values = { ANCHOR, BIN, CATALOG_BACKGROUND, MARKERSET_DAT, MARKSET_XML, MODEL,
                PARAM, PHOTO, PROJECT, TEXTURE, TTF };
        VALUES = Sets.newHashSetWithExpectedSize(values.length);
        Collections.addAll(VALUES, values);
    }

    public static String fromValue(String value) {
        // The match is exact and case-sensitive; "Model" fails here but passes through
        // safeFromValue, which lowercases it to "model" first.
        if (!VALUES.contains(value)) {
            throw new IllegalArgumentException(
                    Strings2.concat("Unrecognized file type : ", value));
        }
        return value;
    }

    public static String safeFromValue(String value) {
        return fromValue((value == null ? "" : value).toLowerCase(Locale.ENGLISH));
    }
}
