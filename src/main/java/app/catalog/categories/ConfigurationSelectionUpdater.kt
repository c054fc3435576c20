/*
 * Fills a screenshot info record from the holder's pending request and the controller's script
 * state; it is run as a function on the controller.
 */
package app.catalog.categories

import app.cache.CaptureHelper

internal class ConfigurationSelectionUpdater(
    private val source: SelectionHolder,
    private val target: CaptureHelper.ScreenshotInfo
) : (ConfiguratorControllerImpl) -> Unit {

    override fun invoke(controller: ConfiguratorControllerImpl) =
            with(source.screenshotController) {
                // Throws if no request is pending, so a request must be set before invoking.
                val typeInfo = request!!
                target.typeInfo = typeInfo
                // Automatic types also take the project's first basic configuration, and `next()`
                // throws `NoSuchElementException` when there is none.
                if (typeInfo.type.isAutomatic) {
                    target.displayedConfiguration = controller.configuratorState
                            .configurations
                            .project
                            .basicConfigurations()
                            .iterator()
                            .next()
                    target.baseConfiguration = controller.screenshotScript.baseConfiguration
                }
                val script = controller.screenshotScript
                val driver = script.driver
                // The output folder is the current camera position key only while the script is
                // active and has a driver; otherwise it is null.
                target.outputFolder =
                        when {
                            script.isActive && driver != null -> driver.currentCameraPosition.key
                            else -> null
                        }
                target.naming = script.scriptKey()
                target.suffix = script.suffix()
            }
}
