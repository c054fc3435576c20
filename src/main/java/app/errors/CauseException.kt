/*
 * Unchecked exception that always requires both a message and a cause.
 */
package app.errors

class CauseException(detailMessage: String, throwable: Throwable) : RuntimeException(detailMessage, throwable)
