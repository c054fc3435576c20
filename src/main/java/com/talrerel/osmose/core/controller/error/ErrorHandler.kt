/*
 * A single callback that takes the event of each error it is given.
 */
package com.talrerel.osmose.core.controller.error

import catalog.logs.CameraError

/**
 * Receives the errors that could not be passed on to a client, to report them.
 */
interface ErrorHandler {
    fun onError(error: CameraError.SplashScreenEvent)
}
