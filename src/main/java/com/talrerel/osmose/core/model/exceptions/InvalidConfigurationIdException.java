/*
 * A plain unchecked exception that carries only its message, so callers need not declare it.
 */
package com.talrerel.osmose.core.model.exceptions;

/**
 * A configuration id text that cannot be read.
 */
public class InvalidConfigurationIdException extends RuntimeException {
    public InvalidConfigurationIdException(final String message) {
        super(message);
    }
}
