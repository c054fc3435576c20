/*
 * Adapts a Kotlin lambda to the app Action interface by running it.
 */
package app.sender

import app.function.Action

class InvokeAction(private val block: () -> Unit) : Action {
    override fun call() {
        block()
    }
}
