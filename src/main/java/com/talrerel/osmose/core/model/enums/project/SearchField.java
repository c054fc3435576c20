/*
 * Enumerates the five fields a project search can target, such as customer or custom tags.
 */
package com.talrerel.osmose.core.model.enums.project;

/**
 * Possible search fields.
 */
public enum SearchField {
    CUSTOMER,
    CUSTOM_TAGS,
    NAME,
    PRICE,
    USER_LOGIN;
}
