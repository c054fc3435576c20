/*
 * Wraps a no-argument lambda as a Runnable that calls it on each run.
 */
package app.splashscreen

class FunctionRunnable(val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
