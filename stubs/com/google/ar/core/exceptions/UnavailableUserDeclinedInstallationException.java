// Stand-in for com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException (ARCore is not served here).
package com.google.ar.core.exceptions;

public class UnavailableUserDeclinedInstallationException extends UnavailableException {
    public UnavailableUserDeclinedInstallationException() {
    }

    public UnavailableUserDeclinedInstallationException(String message) {
        super(message);
    }
}
