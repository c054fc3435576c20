package errors

/**
 * Writing a file failed because the device storage is full; it carries the failure of the write.
 */
class StorageFullException(cause: Throwable) : RuntimeException(cause)
