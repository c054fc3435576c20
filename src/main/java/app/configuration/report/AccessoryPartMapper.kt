package app.configuration.report

import app.function.BiFunction
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration

object AccessoryPartMapper : BiFunction<Configuration, PartInstance, Any?> {
    /**
     * Delegates to the controller's accessory part lookup for this part instance.
     */
    override fun apply(configuration: Configuration, accessoryPartInstance: PartInstance): Any? = ScreenshotScriptManager.accessoryParts(configuration, accessoryPartInstance)
}
