package com.talrerel.osmose.core.model.enums.documents;

import com.google.common.collect.Sets;

import common.text.build.concat.Strings2;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * List of values to associate files with instances.
 */
public final class FileableType {
    /**
     * Fileable type strings held as constants, not an enum; they must stay lower case, because
     * safeFromValue lower-cases its input before the lookup.
     */
    public static final String FILEABLE_TYPE_PERSONALIZATION = "apppersonalization";

    /**
     * Associate some files with an accessory.
     */
    public static final String FILEABLE_TYPE_ACCESSORY = "accessory";

    /** Associate some files with an accessorization location. */
    public static final String FILEABLE_TYPE_ACCESSORIZATION_LOCATION = "accessorization::location";

    /** Associate some files with an assembly theme. */
    public static final String FILEABLE_TYPE_ASSEMBLY_THEME = "accessorization::theme";

    /**
     * Associate some files with a catalog.
     */
    public static final String FILEABLE_TYPE_CATALOG = "catalog";

    /** Associate some files with a category. */
    public static final String FILEABLE_TYPE_CATEGORY = "category";

    /** Associate some images with a collection. */
    public static final String FILEABLE_TYPE_COLLECTION = "collection";

    /** Associate some files with a furniture. */
    public static final String FILEABLE_TYPE_FURNITURE = "furniture";

    /**
     * Associate some files with the homepage.
     */
    public static final String FILEABLE_TYPE_HOMEPAGE = "homepage";

    /**
     * Homepage shortcuts use the server string "shortcut", not "homepage".
     */
    public static final String FILEABLE_TYPE_HOMEPAGE_SHORTCUTS = "shortcut";

    /**
     * Associate some files with a marker set.
     */
    public static final String FILEABLE_TYPE_MARKERSET = "markerset";

    /** Associate some files with a photo version. */
    public static final String FILEABLE_TYPE_PHOTO_VERSION = "photoversion";

    /** Associate some files with a point of information. */
    public static final String FILEABLE_TYPE_POINT_OF_INFORMATION = "pointofinformation";

    /** Predefined projects have some images associated to them. */
    public static final String FILEABLE_TYPE_PREDEFINED_PROJECT = "predefinedproject";

    /** Captures have some images associated to them. */
    public static final String FILEABLE_TYPE_SERVER_CAPTURE = "capture";

    /** Associate some files with a shade. */
    public static final String FILEABLE_TYPE_SHADE = "shade";

    /** Associate some files with a shade category. */
    public static final String FILEABLE_TYPE_SHADE_CATEGORY = "shadecategory";

    /**
     * Associate some files with a structure.
     */
    public static final String FILEABLE_TYPE_STRUCTURE = "structure";

    /** Associate some files with a theme. */
    public static final String FILEABLE_TYPE_THEME = "theme";

    /** Associate some images with a trend. */
    public static final String FILEABLE_TYPE_TREND = "trend";

    /** Associate some images with a zone. */
    public static final String FILEABLE_TYPE_ZONE = "zone";

    /**
     * Every constant above has to be listed here too, or fromValue rejects it.
     */
    public static final
    Set<String> VALUES;
    static {
        final String[] values = { FILEABLE_TYPE_PERSONALIZATION,
                FILEABLE_TYPE_ACCESSORY,
                FILEABLE_TYPE_ACCESSORIZATION_LOCATION,
                FILEABLE_TYPE_ASSEMBLY_THEME,
                FILEABLE_TYPE_CATALOG,
                FILEABLE_TYPE_CATEGORY,
                FILEABLE_TYPE_COLLECTION,
                FILEABLE_TYPE_FURNITURE,
                FILEABLE_TYPE_HOMEPAGE,
                FILEABLE_TYPE_HOMEPAGE_SHORTCUTS,
                FILEABLE_TYPE_MARKERSET,
                FILEABLE_TYPE_PHOTO_VERSION,
                FILEABLE_TYPE_POINT_OF_INFORMATION,
                FILEABLE_TYPE_PREDEFINED_PROJECT,
                FILEABLE_TYPE_SERVER_CAPTURE,
                FILEABLE_TYPE_SHADE,
                FILEABLE_TYPE_SHADE_CATEGORY,
                FILEABLE_TYPE_STRUCTURE,
                FILEABLE_TYPE_THEME,
                FILEABLE_TYPE_TREND,
                FILEABLE_TYPE_ZONE };
        VALUES = Sets.newHashSetWithExpectedSize(values.length);
        Collections.addAll(VALUES, values);
    }

    /**
     * The check is case-sensitive and throws for null or unknown values; a valid value comes back
     * unchanged.
     */
    public static String fromValue(String value) {
        if (!VALUES.contains(value)) {
            throw new IllegalArgumentException(
                    Strings2.concat("Unrecognized fileable type : ", value));
        }
        return value;
    }

    /**
     * Lower-cases first, so "Catalog" is accepted; null becomes "" and throws.
     */
    public static String safeFromValue(String value) {
        return fromValue((value == null ? "" : value).toLowerCase(Locale.ENGLISH));
    }
}
