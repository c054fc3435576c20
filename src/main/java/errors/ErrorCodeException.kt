/*
 * Unchecked exception with an immutable errorCode, paired with either a message or a cause; both
 * constructors are module-internal.
 */
package errors

class ErrorCodeException : RuntimeException {
    val errorCode: Int

    internal constructor(errorCode: Int, detailMessage: String) : super(detailMessage) {
        this.errorCode = errorCode
    }

    internal constructor(errorCode: Int, throwable: Throwable) : super(throwable) {
        this.errorCode = errorCode
    }
}
