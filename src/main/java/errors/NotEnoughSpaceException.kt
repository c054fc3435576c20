/*
 * Runtime exception for a lack of device storage. The static check tests a Throwable by type, can
 * be called from Java and returns false for null.
 */
package errors

/**
 * The device has not enough free storage for the data to download or write.
 */
class NotEnoughSpaceException(detailMessage: String) : RuntimeException(detailMessage) {
    companion object {
        @JvmStatic
        fun isNotEnoughSpace(error: Throwable?): Boolean = error is NotEnoughSpaceException
    }
}
