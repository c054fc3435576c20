/*
 * Adapts a plain function to a completion listener, running it on completion.
 */
package app.configurator.actions

import app.command.MaterialUtils

internal class InvokeAction(private val action: () -> Unit) : MaterialUtils.CompletionListener {

    override fun onComplete() {
        action()
    }
}
