package com.talrerel.osmose.core.model.enums.application;

/**
 * Types for directories of the application.
 */
public enum DirectoryType {
    /** Re-generable cache components. */
    CACHE,

    /** User image captures. */
    USER_CAPTURE,

    /** User image captures masks. */
    USER_CAPTURE_MASK,

    /** User-generated screenshots. */
    PROJECT_SCREENSHOT,

    /** Nearly immediately removable data. */
    TEMP
}
