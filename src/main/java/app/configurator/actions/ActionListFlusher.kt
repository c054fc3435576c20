/*
 * Runs each queued action in order, then empties the list.
 */
package app.configurator.actions

internal class ActionListFlusher(private val actions: MutableList<() -> Unit>) : () -> Unit {

    override fun invoke() {
        actions.forEach { it() }
        actions.clear()
    }
}
