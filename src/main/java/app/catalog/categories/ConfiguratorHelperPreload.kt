package app.catalog.categories

/**
 * The part of the chooser helper that is ready before the configurator's controller is bound;
 * the helper hands it on through delegation.
 */
interface ConfiguratorHelperPreload
