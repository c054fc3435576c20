/*
 * A function object that resets a controller through its reset handler.
 */
package app.catalog.categories

internal object ControllerReset : (ConfiguratorControllerImpl) -> Unit {
    override fun invoke(controller: ConfiguratorControllerImpl) {
        controller.resetHandler.reset()
    }
}
