/*
 * Refreshes the presenter's main listener only when the presenter is ready; it does nothing when
 * not ready or when the listener is null.
 */
package app.catalog.controller

class RefreshAction(private val presenter: ChooserControllerImpl) : Runnable {
    override fun run() {
        when (presenter.ready) {
            false -> Unit
            else ->
                presenter.listeners.mainListener?.refresh()
        }
    }

}
