package app.catalog.exceptions

/**
 * A failure while making the mask of a capture; the message is the one shown to the user.
 */
class MaskCreationException(detailMessage: String, throwable: Throwable) : RuntimeException(detailMessage, throwable)
