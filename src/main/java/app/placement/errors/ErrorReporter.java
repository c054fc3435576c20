/*
 * Lazily created shared reporter that publishes each reported exception through one value subject,
 * which also keeps the latest exception as its stored value.
 */
package app.placement.errors;

import app.reactive.ValueSubject;

public class ErrorReporter {

  public static ErrorReporter instance;

  public static ErrorReporter getInstance() {
    if (instance == null) {
      instance = new ErrorReporter();
    }
    return instance;
  }

  public static void report(Exception e) {
    if (instance == null) {
      instance = new ErrorReporter();
    }
    // The subject's value and flag are set before emitting, so it already holds this exception
    // when the emit runs.
    ValueSubject errors = instance.errors;
    errors.value = e;
    errors.hasValue = true;
    errors.emit(e);
  }

  public final ValueSubject<Exception> errors = new ValueSubject<>();
}
