/*
 * Wraps the underlying connection failure, reusing its message and keeping it as the cause. The
 * static matches tests a Throwable by type and returns false for null.
 */
package errors

/**
 * The server could not be reached (no network, host unknown, connection refused or timed out).
 */
class NetworkException(cause: Throwable) : RuntimeException(cause.message, cause) {
    companion object {
        @JvmStatic
        fun matches(error: Throwable?): Boolean = error is NetworkException
    }
}
