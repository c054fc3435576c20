/*
 * Adapts a Kotlin function to Runnable, calling it on each run.
 */
package app.ui.util

internal class InvokeRunnable(val action: () -> Unit) : Runnable {

    override fun run() {
        action()
    }
}
