/*
 * Sets up the scripts for one configuration's furniture, covering accessories at all locations
 * down to one level, then applies the mapper's include and exclude filters. Shades mode is not set
 * here, so it keeps whatever value the scripts already hold.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import app.configuration2.ConfigurationData
import app.configuration2.ConfigurationData.AccessoriesMode

class ConfigurationSetupLambda(
    private val source: ScreenshotScriptManager.ConfigurationScriptMapper,
    private val configuration: Configuration
) : (ConfigurationData.ConfigurationScripts) -> Unit {
    override fun invoke(scripts: ConfigurationData.ConfigurationScripts) {
        scripts.furnitureId = configuration.furniture().id()
        scripts.accessoriesMode = AccessoriesMode.ALL_LOCATIONS
        scripts.accessoriesMaxLevel = 1L
        // The filters are applied after the modes are set. The last argument is
        // includeShadePossibilities.
        ScreenshotScriptManager.applyScriptFilters(
            source.owner,
            scripts,
            source.accessoriesToInclude,
            source.accessoriesToExclude,
            source.shadesToInclude,
            source.shadesToExclude,
            source.includeShadePossibilities
        )
    }
}
