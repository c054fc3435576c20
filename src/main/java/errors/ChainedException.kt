/*
 * Unchecked exception requiring both a message and a cause, constructible only inside this module.
 */
package errors

class ChainedException internal constructor(detailMessage: String, throwable: Throwable) :
    RuntimeException(detailMessage, throwable)
