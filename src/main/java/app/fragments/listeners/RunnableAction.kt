/*
 * Wraps a Kotlin function as a Runnable; each run call invokes it once.
 */
package app.fragments.listeners

internal class RunnableAction(private val action: () -> Unit) : Runnable {
    override fun run() = action()
}
