package app.catalog.categories

/**
 * Resets the controller through its reset handler.
 */
internal object ControllerReset : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        controller.resetHandler.reset()
    }
}
