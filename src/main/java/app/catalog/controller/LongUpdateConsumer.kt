/*
 * Handles a project update id. Every project listener is notified first, and then, if the
 * configurator is enabled, its configuration is refreshed for that id.
 */
package app.catalog.controller

import io.reactivex.functions.Consumer

class LongUpdateConsumer(
    private val owner: ProjectsSubscriptionProvider,
) : Consumer<Long> {
    override fun accept(projectId: Long?) {
        for (listener in owner.presenter.controller.projectListeners.listeners) {
            listener.onUpdate()
        }
        if (APIProvider.configurator().enabled) {
            val configuratorController = APIProvider.configurator().controller
            configuratorController.refreshConfiguration(projectId!!)
        }
    }
}
