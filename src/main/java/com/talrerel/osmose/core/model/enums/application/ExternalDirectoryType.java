package com.talrerel.osmose.core.model.enums.application;

/**
 * Types for external directories of the application.
 */
public enum ExternalDirectoryType {
    /** Downloads Directory. */
    DOWNLOADS,

    /** Same as {@link #DOWNLOADS} but for general usage. */
    DOWNLOADS_GENERAL,

    /**
     * Pictures of the project are stored here.
     */
    SCREENSHOTS
}
