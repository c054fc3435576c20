/*
 * Exposes the configurator script manager's accessory lookup as a two-argument function: given a
 * configuration and one accessory part instance, it returns the base parts that accessoriesOf
 * reports.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import app.function.BiFunction
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.BasePart

object AccessoryPartMapper : BiFunction<Configuration, PartInstance, List<BasePart<*>>> {
    /**
     * This is pure delegation, so empty results, null handling and exceptions all come straight
     * from accessoriesOf.
     */
    override fun apply(configuration: Configuration, accessoryPartInstance: PartInstance): List<BasePart<*>> = ScreenshotScriptManager.accessoriesOf(configuration, accessoryPartInstance)
}
