package app.fragments.listeners

import app.ui.widgets.BaseScreen

/** What a [ReceiverInvokerTwo] runs: the action on the screen it is given. */
internal class ReceiverInvokerTwoContext(val action: (BaseScreen) -> Unit)
