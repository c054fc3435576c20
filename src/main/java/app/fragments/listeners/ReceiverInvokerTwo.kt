/*
 * Forwards just the screen to context.action, matching the two-argument callback type while never
 * calling the onCleared argument.
 */
package app.fragments.listeners

import app.ui.widgets.BaseScreen

internal class ReceiverInvokerTwo(private val context: ReceiverInvokerTwoContext) : (BaseScreen, () -> Unit) -> Unit {
    override fun invoke(screen: BaseScreen, onCleared: () -> Unit) = context.action.invoke(screen)
}
