package app.configurator.state

/** The callers' name for the loading step of a configuration item. */
typealias ItemLoadingStep = ConfiguratorStateManager.ItemLoadingStep
