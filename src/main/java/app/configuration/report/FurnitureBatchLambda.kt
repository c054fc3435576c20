/*
 * Sets up the scripts for the simplest variant of one furniture. Accessories use SIMPLEST. Shades
 * use SIMPLEST only when the mapper includes shades, and NONE otherwise. The mapper's include and
 * exclude filters are then applied, with its defaultShades as the last argument.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import com.talrerel.osmose.core.model.objects.server.Furniture
import app.configuration2.ConfigurationData
import app.configuration2.ConfigurationData.AccessoriesMode
import app.configuration2.ConfigurationData.ShadesMode

class FurnitureBatchLambda(
    private val source: ScreenshotScriptManager.SimplestFurnitureMapper,
    private val furniture: Furniture
) : (ConfigurationData.ConfigurationScripts) -> Unit {
    override fun invoke(scripts: ConfigurationData.ConfigurationScripts) {
        scripts.furnitureId = furniture.id()
        scripts.accessoriesMode = AccessoriesMode.SIMPLEST
        // For example, includeShades false gives ShadesMode.NONE, so shades are left to the later
        // filters alone.
        scripts.shadesMode = if (source.includeShades) {
            ShadesMode.SIMPLEST
        } else {
            ShadesMode.NONE
        }
        // Runs after both modes are set, so the filters work on the chosen modes.
        ScreenshotScriptManager.applyScriptFilters(
            source.owner,
            scripts,
            source.accessoriesToInclude,
            source.accessoriesToExclude,
            source.shadesToInclude,
            source.shadesToExclude,
            source.defaultShades
        )
    }
}
