/*
 * Sets up the scripts for one furniture when the report covers locations. The mapper's flags
 * choose the accessories and shades modes, and then its include and exclude filters are applied.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import com.talrerel.osmose.core.model.objects.server.Furniture
import app.configuration2.ConfigurationData
import app.configuration2.ConfigurationData.AccessoriesMode
import app.configuration2.ConfigurationData.ShadesMode

class FurnitureLocationLambda(
    private val source: ScreenshotScriptManager.LocationFurnitureMapper,
    private val furniture: Furniture
) : (ConfigurationData.ConfigurationScripts) -> Unit {
    override fun invoke(scripts: ConfigurationData.ConfigurationScripts) {
        scripts.furnitureId = furniture.id()
        // includeLocations false gives NONE whatever the mode. When it is true, a detailed mode
        // gives COMBINATORICS and any other mode gives ALL_LOCATIONS.
        scripts.accessoriesMode = if (source.includeLocations) {
            if (source.mode.isDetailed) {
                AccessoriesMode.COMBINATORICS
            } else {
                AccessoriesMode.ALL_LOCATIONS
            }
        } else {
            AccessoriesMode.NONE
        }
        // includeDefaults true gives SIMPLEST shades and false gives NONE.
        scripts.shadesMode = if (source.includeDefaults) {
            ShadesMode.SIMPLEST
        } else {
            ShadesMode.NONE
        }
        // The last argument here is accessoriesIncludeDefaults, unlike the other script lambdas.
        ScreenshotScriptManager.applyScriptFilters(
            source.owner,
            scripts,
            source.accessoriesToInclude,
            source.accessoriesToExclude,
            source.shadesToInclude,
            source.shadesToExclude,
            source.accessoriesIncludeDefaults
        )
    }
}
