/*
 * Runnable that asks the main listener to refresh its selection, and does nothing while the
 * presenter is not ready or no main listener is set.
 */
package app.catalog.controller

/**
 * Tells the chooser's main listener that the selected parts changed, once the presenter is ready.
 */
class SelectionChangedAction(private val presenter: ChooserControllerImpl) : Runnable {
    override fun run() {
        if (presenter.ready) {
            presenter.listeners.mainListener?.refreshSelection()
        }
    }
}
