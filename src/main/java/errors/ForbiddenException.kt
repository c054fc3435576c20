package errors

/**
 * The server refused access to the data asked for (HTTP 403).
 */
class ForbiddenException(detailMessage: String) : RuntimeException(detailMessage)
