package app.configurator.actions

import app.catalog.categories.AppComponent

internal object ModelsAndPartsReloader : (AppComponent) -> Unit {

    /**
     * Reloads models before parts, then drops loading progress and any pending state.
     */
    override fun invoke(appComponent: AppComponent) = with(appComponent) {
        modelStates.reload(ConfiguratorModel.ContentType.MODELS)
        modelStates.reload(ConfiguratorModel.ContentType.PARTS)
        stateManager.clearLoadingProgress()
        stateManager.cancelPendingState()
    }
}
