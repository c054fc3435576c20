package app.catalog.controller

class ControllerRunnable(private val handler: ChooserResultHandler) : Runnable {
  /**
   * Loads the models for the handler holder's owner.
   */
  override fun run() = ModelLoaders.load(handler.owner)
}
