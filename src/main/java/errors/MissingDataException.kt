/*
 * Runtime exception for an answer that lacks the requested data. Its static type test can be
 * called from Java and returns false for null.
 */
package errors

/**
 * The server answered without the data the application asked for; downloads must not be retried.
 */
class MissingDataException(detailMessage: String) : RuntimeException(detailMessage) {
    companion object {
        @JvmStatic
        fun matches(error: Throwable?): Boolean = error is MissingDataException
    }
}
