/*
 * Unchecked exception carrying a message, optionally with its underlying cause.
 */
package app.errors

class ArgumentException : RuntimeException {
    constructor(detailMessage: String) : super(detailMessage)
    constructor(detailMessage: String, throwable: Throwable) : super(detailMessage, throwable)
}
