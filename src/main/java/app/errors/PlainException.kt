/*
 * Unchecked exception holding just a detail message and no cause.
 */
package app.errors

class PlainException(detailMessage: String) : RuntimeException(detailMessage)
