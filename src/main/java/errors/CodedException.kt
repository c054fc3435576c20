/*
 * Unchecked exception whose mutable code and retryable fields default to 0 and false until set
 * after construction.
 */
package errors

class CodedException : RuntimeException {
    var code = 0
    var retryable = false

    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
    constructor(detailMessage: String, throwable: Throwable) : super(detailMessage, throwable)
}
