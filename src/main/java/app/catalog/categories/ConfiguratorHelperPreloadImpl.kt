/*
 * Supplies the categories for the top banner's chooser. It reads them from the shared data layer
 * on every call, so no controller is needed to get them.
 */
package app.catalog.categories

import app.datalayer.DataLayer
import app.datalayer.cached.ShadeCategoryData
import com.talrerel.osmose.core.model.objects.server.ShadeCategory

/**
 * The preload of the chooser helper; bound to the configurator's controller with the helper.
 */
class ConfiguratorHelperPreloadImpl : ConfiguratorHelperPreload {
    /**
     * Not read by categories, so the list is the same whether or not a controller is bound.
     */
    var controller: ConfiguratorControllerImpl? = null

    /** The categories of the top banner's chooser, read from the data layer. */
    override fun categories(): List<ShadeCategory> =
        (DataLayer.instance.dataFor(DataLayer.DataLayerType.SHADE_CATEGORIES) as ShadeCategoryData)
            .getBannerChooserCategories()
}
