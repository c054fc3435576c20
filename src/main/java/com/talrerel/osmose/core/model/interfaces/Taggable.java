package com.talrerel.osmose.core.model.interfaces;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;

/**
 * Mark an item as taggable.
 *
 * @param <T> Tag type
 */
public interface Taggable<T extends Tag> extends Serializable {
    /**
     * Get the internal identifier of this object.
     *
     * @return Internal identifier
     */
    long taggableId();

    /**
     * Get this object type.
     *
     * @return Object type.
     */
    TaggableType taggableType();

    /** Return stored tags. */
    Collection<T> tags();

    /**
     * Describe types of taggables object. They are used by database
     * requests to map the correct type table.
     *
     * <p>This can be edited to add extra types to be
     * tagged.
     */
    enum TaggableType {
        /**
         * The dbValue is the type name used in database requests to choose the table.
         */
        SHADES("shade"),
        PROJECT("project");

        /** Corresponding database type name. */
        public final String dbValue;

        TaggableType(final String dbName) {
            this.dbValue = dbName;
        }

        public static TaggableType fromValue(final String value) {
            for (final TaggableType mode : TaggableType.values()) {
                // Exact, case-sensitive comparison against the stored database value.
                if (mode.dbValue.equals(value)) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("Unrecognized taggable type : " + value);
        }

        public static TaggableType safeFromValue(final String value) {
            // Null becomes an empty string, which still throws; only the casing is forgiven.
            final String cleanValue = value == null ? "" : value;
            return TaggableType.fromValue(cleanValue.toLowerCase(Locale.ENGLISH));
        }
    }
}
