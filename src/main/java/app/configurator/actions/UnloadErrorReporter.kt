/*
 * Callback that notifies the state manager of an UNLOADING_FROM_CACHE_ERROR part action once for
 * each part in the set. Each notice uses the cache entry's configuration and chooser item; an
 * empty set sends none.
 */
package app.configurator.actions

import app.catalog.categories.AppComponent
import app.configurator.state.ConfiguratorStateManager
import app.project.load.PartRemoveRequest
import com.talrerel.osmose.core.model.objects.server.BasePart

internal class UnloadErrorReporter(
    val project: AppComponent, val parts: Set<BasePart<*>>, val cacheEntry: PartRemoveRequest
) : () -> Unit {
  override fun invoke() {
    for (part in parts) {
      project.stateManager
          .notifyPartAction(
              ConfiguratorStateManager.PartActions.UNLOADING_FROM_CACHE_ERROR,
              cacheEntry.configuration,
              part,
              cacheEntry.partChooserItem)
    }
  }
}
