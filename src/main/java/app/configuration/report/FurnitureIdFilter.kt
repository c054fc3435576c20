/*
 * A setter block that sets the given furniture id on a script settings object and switches its
 * accessories mode to ALL_LOCATIONS, returning nothing.
 */
package app.configuration.report

import app.configuration2.ConfigurationData.AccessoriesMode
import app.configuration2.ConfigurationData.ConfigurationScripts

internal class FurnitureIdFilter(val furnitureId: Long) : Function1<ConfigurationScripts, Unit> {
    override operator fun invoke(configurationScripts: ConfigurationScripts) {
        configurationScripts.furnitureId = furnitureId
        configurationScripts.accessoriesMode = AccessoriesMode.ALL_LOCATIONS
    }
}
