/*
 * Runs against an AppComponent and reports a failed load through onPartUnloadingError. It uses the
 * owning consumer's cache entry and an empty part list.
 */
package app.configurator.actions

import app.catalog.categories.AppComponent

internal class ModelLoadFailureHandler(
    val owner: LoadErrorConsumer,
    val error: Throwable
) : (AppComponent) -> Unit {
  override fun invoke(project: AppComponent) {
    with(owner.handler) { project.onPartUnloadingError(
        error,
        owner.cacheEntry.configuration.instanceId(),
        emptyList(),
        owner.cacheEntry.partChooserItem,
        owner.cacheEntry.loaded) }
    // Runs after the report, emptying the owning consumer's shared loaded-models set.
    owner.loadedModels.clear()
  }
}
