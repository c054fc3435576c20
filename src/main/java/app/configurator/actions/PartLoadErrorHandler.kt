/*
 * Error listener tied to one part of a RemovePartsAction. onError forwards the exception to the
 * configurator model's handlePartErrorInternal with the action state's instance id, the single
 * part, the chooser item and the loaded flag.
 */
package app.configurator.actions

import app.catalog.categories.AppComponent
import com.talrerel.osmose.core.model.objects.server.BasePart
import app.command.MaterialUtils.ErrorListener

internal class PartLoadErrorHandler(
    val action: RemovePartsAction,
    val project: AppComponent,
    val part: BasePart<*>
) : ErrorListener {
  /**
   * Reached through two owner hops: the action's owner, then that owner's owner.
   */
  private val owner: ConfiguratorModel
    get() = action.owner.owner
  override fun onError(error: Exception) = with(owner) { project.handlePartErrorInternal(
      error,
      action.owner.state.configuration.instanceId(),
      listOf(part),
      action.owner.state.partChooserItem,
      true,
      true,
      action.owner.state.loaded) }
}
