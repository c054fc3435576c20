/*
 * RxJava error consumer that does not handle the throwable itself. It schedules a
 * ModelLoadFailureHandler through the handler's runOnLoader, passing itself and the error.
 */
package app.configurator.actions

import app.project.load.PartRemoveRequest
import io.reactivex.functions.Consumer

internal class LoadErrorConsumer(
    val handler: ConfiguratorModel,
    val cacheEntry: PartRemoveRequest,
    val loadedModels: MutableSet<*>
) : Consumer<Throwable> {
  override fun accept(error: Throwable) = handler
      .runOnLoader(ModelLoadFailureHandler(this, error))
}
