/*
 * Runs the wrapped action if present; a null action makes invoking do nothing.
 */
package app.configurator.actions

internal class NullableActionRunner(private val action: (() -> Unit)?) : () -> Unit? {
    override fun invoke() = action?.invoke()
}
