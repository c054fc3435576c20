/*
 * Unchecked exception pairing a message with an integer code for callers.
 */
package app.errors

class CodedException(detailMessage: String, val code: Int) : RuntimeException(detailMessage)
