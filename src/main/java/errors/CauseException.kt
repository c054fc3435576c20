package errors

/**
 * A nested exception with a cause.
 */
class CauseException : RuntimeException {
    constructor(throwable: Throwable) : super(throwable)

    constructor(detailMessage: String, throwable: Throwable) : super(detailMessage, throwable)
}
