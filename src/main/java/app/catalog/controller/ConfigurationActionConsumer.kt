/*
 * Adapts a configuration stream to the catalog controller: each configuration emitted is passed on
 * with the details flag, action type and callback fixed at construction.
 */
package app.catalog.controller

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.functions.Consumer

class ConfigurationActionConsumer(
    private val owner: CatalogControllerImpl,
    private val showDetails: Boolean,
    private val type: CatalogItem.Action,
    private val callback: (Configuration) -> Unit,
) : Consumer<Configuration> {
    override fun accept(t: Configuration) {
        // Delegates with the details flag, item type and callback captured at creation.
        owner.takeActionOnConfiguration(t, showDetails, type, callback)
    }
}
