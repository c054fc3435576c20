/*
 * Looks up the configurator component and the feature flags in the ServiceLocator on every call
 * and keeps no references itself.
 */
package com.talrerel.osmose.core.controller.app.main

import app.analytics.ConfiguratorSettings.FeatureFlag
import app.analytics.ServiceLocator
import app.catalog.categories.AppComponent
import app.settings.ApiComponent

/**
 * Reaches the shared controllers of the configurator through the registered services: the
 * configurator itself and the feature flags of the application.
 */
object ControllerFactory {
    @JvmStatic
    fun configuratorController(): AppComponent = ServiceLocator.get(AppComponent::class.java)

    @JvmStatic
    fun featureFlags(): FeatureFlags = FeatureFlags

    /** The feature flags, as the application's side of the configurator sets them. */
    object FeatureFlags {
        /**
         * Each check asks the ApiComponent found in the ServiceLocator for the flag's boolean
         * preference.
         */
        fun isActive(flag: FeatureFlag): Boolean = ServiceLocator.get(ApiComponent::class.java).booleanPreference(flag)
    }
}
