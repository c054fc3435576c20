/*
 * Maps a configuration and a part instance to the base parts that ConfiguratorScripts.shadesOf
 * returns for them. It is a single shared function object, so report generation can receive it as
 * a parameter.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import app.function.BiFunction
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.BasePart

object ShadeConfigurationMapper : BiFunction<Configuration, PartInstance, List<BasePart<*>>> {
    override fun apply(configuration: Configuration, partInstance: PartInstance): List<BasePart<*>> {
        return ScreenshotScriptManager.shadesOf(configuration, partInstance)
    }
}
