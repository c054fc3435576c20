/*
 * A no-argument function object; calling invoke does nothing but return Unit.
 */
package app.fragments.listeners

object NoOpActionTwo : () -> Unit {
    override fun invoke() = Unit
}
