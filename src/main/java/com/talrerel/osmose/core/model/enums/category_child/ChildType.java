/*
 * Enumerates the two child kinds, FURNITURE and SERVER_CAPTURE, with no attached data.
 */
package com.talrerel.osmose.core.model.enums.category_child;

public enum ChildType {
    FURNITURE,
    SERVER_CAPTURE
}
