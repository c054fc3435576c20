package app.analytics

/** The callers' name for [ConfiguratorSettings.FeatureFlag]. */
typealias FeatureFlag = ConfiguratorSettings.FeatureFlag
