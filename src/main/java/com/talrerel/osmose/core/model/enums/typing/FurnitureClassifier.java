/*
 * Maps server strings to furniture classifiers, each carrying a flooring flag and a
 * layout-generation flag. The strict lookup throws on unknown values, while the lenient one
 * lowercases the input and falls back to DEFAULT.
 */
package com.talrerel.osmose.core.model.enums.typing;

import java.util.Locale;
import java.util.Objects;

public enum FurnitureClassifier {
    /* Default value when no local classifier can be set. */
    DEFAULT(null, false, false),
    ARMCHAIR("armchair", false, false),
    CARPET("carpet", true, false),
    CHAIR("chair", false, false),
    PARQUET("parquet", true, true),
    ROOLS("rolls", true, true),
    SOFA("sofa", false, false),
    TABLE("table", false, false),
    TILES("tiles", true, true);

    /**
     * Null only for DEFAULT.
     */
    public final String serverValue;
    public final boolean isFlooring;
    /*
     * whether items of this classifier need layout generation (like parquet,
     * rolls or tiles)
     */
    public final boolean needsLayoutGeneration;

    FurnitureClassifier(final String serverValue, final boolean isFlooring, final boolean needsLayoutGeneration) {
        this.serverValue = serverValue;
        this.isFlooring = isFlooring;
        this.needsLayoutGeneration = needsLayoutGeneration;
    }

    /**
     * Uses Objects.equals, so a null value matches DEFAULT and returns it instead of throwing;
     * other values must match exactly, case included.
     */
    public static FurnitureClassifier fromValue(final String value) {
        for (final FurnitureClassifier furnitureClassifier : FurnitureClassifier.values()) {
            if (Objects.equals(furnitureClassifier.serverValue, value)) {
                return furnitureClassifier;
            }
        }
        throw new IllegalArgumentException("Unrecognized furniture classifier : " + value);
    }

    public static FurnitureClassifier safeFromValue(final String value) {
        // Lowercasing uses a fixed locale so the result does not depend on the device language;
        // null is passed through unchanged and so resolves to DEFAULT.
        final String valueToTest = value != null ? value.toLowerCase(Locale.ENGLISH) : value;
        FurnitureClassifier classifier;
        try {
            classifier = FurnitureClassifier.fromValue(valueToTest);
        } catch (final IllegalArgumentException e) {
            classifier = FurnitureClassifier.DEFAULT;
        }
        return classifier;
    }
}
