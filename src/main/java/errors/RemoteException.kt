/*
 * Carries the server's error code alongside the message. The static matches tests a Throwable by
 * type and returns false for null.
 */
package errors

/**
 * The server answered the request with an error that asking again will not change.
 */
class RemoteException(val errorCode: Int, detailMessage: String) : RuntimeException(detailMessage) {
    companion object {
        @JvmStatic
        fun matches(error: Throwable?): Boolean = error is RemoteException
    }
}
