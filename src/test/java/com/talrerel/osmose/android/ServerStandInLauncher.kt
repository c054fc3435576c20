package com.talrerel.osmose.android

import java.io.Closeable

/**
 * Starts the server stand-in (stubs/, data part) on loopback with its small catalog, for the runs
 * of the whole app.
 */
object ServerStandInLauncher {
    fun start(): Closeable {
        println("The server stand-in is not in the build yet: the app runs without a server.")
        return Closeable { }
    }
}
