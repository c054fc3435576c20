/*
 * A plain unchecked exception that carries only its message, so callers need not declare it.
 */
package com.talrerel.osmose.core.model.exceptions;

/**
 * A target named in a configuration id that its parent does not hold.
 */
public class TargetNotFoundException extends RuntimeException {
    public TargetNotFoundException(final String message) {
        super(message);
    }
}
