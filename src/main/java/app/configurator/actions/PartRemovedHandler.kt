/*
 * Completion listener run after a part is removed in a RemovePartsAction. While the configurator
 * model is loading part data or parts in 3D, it fetches the configuration for the action's
 * instance id and announces the removal. It then refreshes the options, announces the
 * configuration change if one exists, and refreshes the loading state. In any other model state it
 * only logs an error report naming the part.
 */
package app.configurator.actions

import app.analytics.ServiceLocator
import app.catalog.categories.AppComponent
import app.configurator.state.ConfiguratorStateManager
import app.configurator.errors.ErrorReport
import com.talrerel.osmose.core.model.objects.server.BasePart
import app.command.MaterialUtils.CompletionListener

internal class PartRemovedHandler(
    val action: RemovePartsAction,
    val project: AppComponent,
    val part: BasePart<*>
) : CompletionListener {
  private val owner: ConfiguratorModel
    get() = action.owner.owner
  override fun onComplete() {
    val instanceId = action.owner.state.configuration.instanceId()
    when (owner.modelState) {
      ConfiguratorModel.ModelState.LOADING_PART_DATA, ConfiguratorModel.ModelState.LOADING_PARTS_IN_3D -> {
        val configuration = project.stateManager.displayedState
            .project.getConfiguration(instanceId, true)
        project.stateManager
            .notifyPartAction(
                ConfiguratorStateManager.PartActions.REMOVED,
                configuration.orNull(),
                part,
                action.owner.state.partChooserItem)
        with(owner) { project.updateConfigurationOptions(instanceId) }
        // The removal notice accepts an absent configuration, but the change notice needs a
        // present one.
        if (configuration.isPresent) {
          project.stateManager
              .notifyConfigurationChange(configuration.get())
        }
        with(owner) { project.refreshPartLoadingState() }
      }
      else          -> {
        // Reaching this branch means the model state was unexpected; nothing is updated, only
        // logged.
        val logs = ServiceLocator.logs()
        val error = ErrorReport
            .create(IllegalStateException(
                "ConfiguratorModel.onPartRemoved() called when state = "
                    + owner.modelState))
        error.withParts(listOf(part))
        logs.accept(error.payload)
      }
    }
  }

}
