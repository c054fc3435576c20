/*
 * A shared no-op action that takes no arguments and returns Unit.
 */
package app.chooser.listeners

internal object EmptyAction : () -> Unit {
    override fun invoke() {}
}
