package app.exception

/**
 * An exception carrying a message.
 */
public class MessageException(message: String) : RuntimeException(message)
