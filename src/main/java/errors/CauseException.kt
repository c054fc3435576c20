package errors

/**
 * A nested exception with a cause.
 */
class CauseException(throwable: Throwable) : RuntimeException(throwable)
