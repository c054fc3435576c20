package com.talrerel.osmose.core.controller.exceptions

/**
 * An error after which the download is not retried automatically.
 */
class FatalException(detailMessage: String) : RuntimeException(detailMessage)
