/*
 * Tells the state manager to cancel loading for each given part. It sends one CANCEL_LOADING
 * notification per part, carrying the request's original configuration and part chooser item. An
 * empty set sends nothing.
 */
package app.configurator.actions

import app.catalog.categories.AppComponent
import app.configurator.state.ConfiguratorStateManager
import app.project.load.PartAddRequest
import com.talrerel.osmose.core.model.objects.server.BasePart

internal class CancelPartsLoadingAction(
    private val appComponent: AppComponent,
    private val parts: Set<BasePart<*>>,
    private val request: PartAddRequest
) : () -> Unit {

    override fun invoke() {
        parts.forEach {
            appComponent.stateManager.notifyPartAction(
                ConfiguratorStateManager.PartActions.CANCEL_LOADING,
                request.originalConfig,
                it,
                request.partChooserItem
            )
        }
    }
}
