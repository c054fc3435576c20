/*
 * Handles a project id emitted after a furniture request. Listeners are told about that request's
 * furniture, and an enabled configurator reloads the configuration for the id.
 */
package app.catalog.controller

import io.reactivex.functions.Consumer

class ProductsUpdateConsumer(
    private val owner: FurnitureRequest
) : Consumer<Long> {
    override fun accept(projectId: Long?) {
        for (listener in owner.parent.controller.projectListeners.listeners) {
            listener.onFurnitureUpdate(owner.furniture)
        }
        if (APIProvider.configurator().enabled) {
            val configuratorController = APIProvider.configurator().controller
            configuratorController.refreshConfiguration(projectId!!)
        }
    }
}
