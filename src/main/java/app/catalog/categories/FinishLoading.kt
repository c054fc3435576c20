/*
 * Function object that ends the given controller's loading state.
 */
package app.catalog.categories

class FinishLoading : (ConfiguratorControllerImpl) -> Unit {
    override fun invoke(controller: ConfiguratorControllerImpl) {
        controller.loading.finish()
    }
}
