/*
 * A shared no-op action that takes no arguments and returns Unit.
 */
package app.chooser.content.update

internal object UnitLambda : () -> Unit {
    override fun invoke() {}
}
