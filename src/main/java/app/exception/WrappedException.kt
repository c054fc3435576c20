package app.exception

/**
 * An exception with a message and, optionally, the exception it wraps.
 */
public class WrappedException : RuntimeException {
    /**
     * Without a cause, getCause() on this exception returns null.
     */
    public constructor(message: String) : super(message)

    public constructor(message: String, cause: Throwable) : super(message, cause)
}
