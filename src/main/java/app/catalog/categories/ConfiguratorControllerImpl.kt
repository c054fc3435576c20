package app.catalog.categories

/** The configurator's core, under the name its extensions know it by. */
typealias ConfiguratorControllerImpl = AppComponent
