/*
 * Abstract unchecked exception base, optionally with a message, whose constructors are
 * module-internal.
 */
package errors

abstract class BaseAppException : RuntimeException {
    internal constructor() : super()
    internal constructor(detailMessage: String) : super(detailMessage)
}
