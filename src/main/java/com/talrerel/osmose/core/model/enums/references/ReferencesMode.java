/*
 * Names the two reference modes, DEFAULT and STRESSLESS.
 */
package com.talrerel.osmose.core.model.enums.references;

public enum ReferencesMode {
    DEFAULT,
    STRESSLESS,
}
