package app.catalog.categories

/** The configurator's core, under the name its capture tools know it by. */
typealias ConfiguratorContext = AppComponent
