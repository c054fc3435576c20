package app.exception

/**
 * An exception with a custom message and a cause.
 */
public class MessageCauseException public constructor(
    message: String,
    cause: Throwable,
) : RuntimeException(message, cause)
