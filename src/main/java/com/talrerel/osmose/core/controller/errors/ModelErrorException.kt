package com.talrerel.osmose.core.controller.errors

/**
 * An error met while the files of a 3D model were made ready, carrying the original cause.
 */
class ModelErrorException(cause: Throwable) : Exception(cause.message, cause)
