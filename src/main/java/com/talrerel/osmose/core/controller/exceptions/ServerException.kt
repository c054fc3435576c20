package com.talrerel.osmose.core.controller.exceptions

/**
 * An error answered by the server, after which the download is not retried automatically.
 */
class ServerException(detailMessage: String) : RuntimeException(detailMessage)
