package app.configuration.report

import app.datalayer.DataLayer
import io.reactivex.functions.Function

class FurnitureConfigurationLoader(
        val source: ScriptBatchSupplier
    ) :
    Function<Long, Any> {
    /**
     * Scripts are narrowed to those for this furniture id, each is flat-mapped through this
     * loader, and the result then goes through the shared model loader.
     */
    override fun apply(furnitureId: Long): Any =
        DataLayer.instance.configurationData()
            .scripts.a(FurnitureIdFilter(furnitureId))
            .f(ConfigurationFlatMapper(this))
            .a(ModelLoaderHolder.INSTANCE)
}
