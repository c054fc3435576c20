package app.catalog.categories

/**
 * The preload of the chooser helper; bound to the configurator's controller with the helper.
 */
class ConfiguratorHelperPreloadImpl : ConfiguratorHelperPreload {
    var controller: ConfiguratorControllerImpl? = null
}
