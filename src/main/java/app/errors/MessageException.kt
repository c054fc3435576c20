/*
 * Unchecked exception built from a message only, with no cause.
 */
package app.errors

class MessageException(detailMessage: String) : RuntimeException(detailMessage)
