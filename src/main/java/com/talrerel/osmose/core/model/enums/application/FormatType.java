package com.talrerel.osmose.core.model.enums.application;

/**
 * Types for all models format.
 */
public enum FormatType {
    /** <strong>Bold</strong> general format. */
    BOLD,

    /** <strong>Bold</strong> format for emails. */
    BOLD_EMAIL,

    /** <i>Italic</i> general format. */
    ITALIC,

    /** <i>Italic</i> format for emails. */
    ITALIC_EMAIL
}
