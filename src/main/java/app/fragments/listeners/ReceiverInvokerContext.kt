package app.fragments.listeners

import app.ui.widgets.BaseScreen

/** What a [ReceiverInvoker] runs: the action on the screen it is given. */
internal class ReceiverInvokerContext(val action: (BaseScreen) -> Unit)
