/*
 * Removes a list of parts from the 3D configuration held by the owning PartsRemovalHandler, when
 * invoked with an AppComponent. It first reports FINISH_CACHE_UNLOADING, adds the parts to the
 * owner and sets the owner's owner to LOADING_PART_DATA. Then it posts one removal event for each
 * accessory through MaterialUtils. The result of each event comes back through PartRemovedHandler
 * or PartLoadErrorHandler.
 */
package app.configurator.actions

import app.analytics.ServiceLocator

import app.catalog.categories.AppComponent
import app.command.MaterialUtils
import app.configurator.state.ConfiguratorStateManager
import app.configurator.errors.ErrorReport
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.objects.server.BasePart

internal class RemovePartsAction(
    val owner: PartsRemovalHandler,
    private val parts: List<BasePart<*>>
) : (AppComponent) -> Unit {

    override operator fun invoke(component: AppComponent) {
        // owner.state.part must be non-null here, or the !! throws before any part is handled.
        component.stateManager.notifyPartAction(
            ConfiguratorStateManager.PartActions.FINISH_CACHE_UNLOADING,
            owner.state.configuration,
            owner.state.part!!,
            owner.state.partChooserItem
        )
        owner.parts.addAll(parts)
        owner.owner.modelState = ConfiguratorModel.ModelState.LOADING_PART_DATA

        parts.forEach { part ->
            var hasBeenHandledNormally = false
            when (part.partType()) {
                ModelType.accessory -> {
                    val location = part.relationship().location()
                    if (MaterialUtils.isInitialized()) {
                        hasBeenHandledNormally = true
                        component.stateManager.notifyPartAction(
                            ConfiguratorStateManager.PartActions.WILL_REMOVE_FROM_3D,
                            owner.state.configuration,
                            part,
                            owner.state.partChooserItem
                        )
                        // Starts one tracked operation for each removal event posted.
                        component.operationTracker.start()
                        MaterialUtils.postStringEvent(
                            location.firstTargetAsAnchor().targetFor3D(),
                            owner.state.configuration.instanceId(),
                            location.parentId,
                            false,
                            PartRemovedHandler(this, component, part),
                            PartLoadErrorHandler(this, component, part)
                        )
                    }
                }
                else -> {
                    // Other part types are not removed here.
                }
            }

            // Accessories found while MaterialUtils is not initialized end up here, as do all
            // other part types. An error naming the part is reported only while the owner's state
            // is not loaded; otherwise the part is skipped without any report.
            if (!hasBeenHandledNormally && !owner.state.loaded) {
                val view = ServiceLocator.view()
                val error = ErrorReport
                    .from(IllegalArgumentException("ConfiguratorModel.removeParts() called with invalid part"))
                error.withParts(listOf(part))
                view.reportError(error.payload)
            }
        }
    }
}
