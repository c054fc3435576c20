/*
 * Tells every listener of the controller whether the owner's pending screenshot request is a
 * project screenshot; with no request, false.
 */
package app.catalog.categories

class ProjectFlagUpdater(private val owner: ScreenshotController) : (ConfiguratorControllerImpl) -> Unit {
    override fun invoke(controller: ConfiguratorControllerImpl) {
        for (tool in controller.listeners.all()) {
            val request = owner.request
            val isProject = request != null && request.type.isProjectScreenshot
            tool.setProjectScreenshot(isProject)
        }
    }
}
