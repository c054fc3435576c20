package errors

/**
 * Exception with a detail message and a cause.
 */
class DetailedException(detailMessage: String, throwable: Throwable) : RuntimeException(detailMessage, throwable)
