package app.catalog.categories

/**
 * Finishes loading without touching the screenshot loading state.
 */
class FinishLoading : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        controller.loading.finish()
    }
}
