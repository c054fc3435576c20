/*
 * Unchecked exception requiring a message and a cause, created only from within this module.
 */
package errors

class NestedException : RuntimeException {
    internal constructor(detailMessage: String, throwable: Throwable) : super(detailMessage, throwable)
}
