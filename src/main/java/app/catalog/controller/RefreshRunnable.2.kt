/*
 * Action that refreshes the owner reached through holder.parent each time it runs.
 */
package app.catalog.controller

import io.reactivex.functions.Action

class ListenersRefreshRunnable constructor(
    val holder: ListenersNotifierHolder
) : Action {

    override fun run() {
        holder.parent.owner.refresh()
    }
}
