/*
 * Unchecked, so callers need not declare it; the message is fixed.
 */
package app.ar.error;

/**
 * A calibration result was asked for before a pose was estimated.
 */
public class CalibrationException extends RuntimeException {

    public CalibrationException() {
        super("No camera pose has been estimated");
    }
}
