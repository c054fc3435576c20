/*
 * Handles a configuration emitted by an Rx stream. A parametric configuration that lacks its
 * parametric information opens the catalog screen so it can be completed. Any other configuration
 * goes to onConfiguration.
 */
package app.ui.util

import android.app.Activity
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.functions.Consumer

internal class ConfigurationConsumer<T>(
    val activity: Activity,
    val catalogItemSource: CatalogItem.Action?,
    val onConfiguration: (Configuration) -> Unit,
    val onComplete: (() -> Unit)?
) : Consumer<T> {

    override fun accept(o: T) {
        val configuration: Configuration = o as Configuration
        if (configuration.isParametric && !configuration.hasParametricInformation()) {
            // catalogItemSource must be non-null on this path, because it is asserted while the
            // catalog item is built.
            configuration.furniture().catalog()
                .let { catalog ->
                    CatalogActivity.startForItem(
                        activity,
                        CatalogItem.forConfiguration(
                            catalog,
                            null,
                            configuration,
                            catalogItemSource!!,
                        ),
                    )
                }
        } else {
            onConfiguration(configuration)
        }
        // onComplete runs after either branch, so callers are notified even when the catalog
        // screen was opened instead.
        onComplete?.invoke()
    }
}
