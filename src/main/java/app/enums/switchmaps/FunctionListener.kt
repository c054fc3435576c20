/*
 * Adapts a Kotlin function to Runnable and TrackingListener so one lambda can serve either.
 */
package app.enums.switchmaps

import app.tracking.config.TrackingListener

/**
 * Runs [function] when told: as a listener of the renderer (its first drawn frame) or as the
 * listener of a render mode switch.
 */
internal class FunctionListener(private val function: () -> Unit) : Runnable, TrackingListener {
    override fun run() {
        // Runs synchronously on the caller's thread every time, with no guard against repeated
        // calls.
        function()
    }
}
