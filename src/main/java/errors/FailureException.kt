/*
 * Unchecked message-only exception whose constructor is visible only within this module.
 */
package errors

class FailureException internal constructor(detailMessage: String) : RuntimeException(detailMessage)
