/*
 * Unchecked exception carrying only a message, with no cause attached.
 */
package app.exception

public class ShortMessageException(message: String) : RuntimeException(message)
