/*
 * An unchecked exception carrying only a message, with a static test for recognizing it among
 * other errors.
 */
package com.talrerel.osmose.core.model.exceptions;

/**
 * The server API version is newer than the one this application reads; downloads must not be
 * retried.
 */
public class BadVersionException extends RuntimeException {
    public BadVersionException(final String message) {
        super(message);
    }

    /** Returns true if the given error is a bad version error. */
    public static boolean isBadVersionError(final Throwable error) {
        // Uses instanceof, so subclasses also count and null gives false.
        return error instanceof BadVersionException;
    }
}
