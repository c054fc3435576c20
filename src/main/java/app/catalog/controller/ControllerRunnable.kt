package app.catalog.controller

class ControllerRunnable(private val handler: ChooserResultHandler) : Runnable {
  /**
   * Shows the selection among the loaded items in the views of the handler's owner.
   */
  override fun run() {
    handler.owner.refreshSelection()
  }
}
