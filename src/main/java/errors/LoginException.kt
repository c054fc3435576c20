/*
 * Runtime exception for a refused login. Its static helpers let Java callers test any Throwable by
 * type.
 */
package errors

/**
 * The server refused the stored login or password; the download ends at once and the cache and the
 * login are reset.
 */
class LoginException(detailMessage: String) : RuntimeException(detailMessage) {
    companion object {
        @JvmStatic
        fun matches(error: Throwable?): Boolean = error is LoginException

        /**
         * Gives the same answer as matches. Both return false for null, because an is check fails
         * on null.
         */
        @JvmStatic
        fun isLoginError(error: Throwable?): Boolean = matches(error)
    }
}
