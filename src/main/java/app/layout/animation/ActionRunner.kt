/*
 * Wraps a no-argument Kotlin function as a Runnable that invokes it.
 */
package app.layout.animation

internal class ActionRunner(
    private val action: () -> Unit
) : Runnable {

    override fun run() {
        action()
    }
}
