/*
 * A plain unchecked exception that carries only its message, so callers need not declare it.
 */
package com.talrerel.osmose.core.model.exceptions;

/**
 * A part named in a configuration id that the catalog does not hold.
 */
public class PartNotFoundException extends RuntimeException {
    public PartNotFoundException(final String message) {
        super(message);
    }
}
