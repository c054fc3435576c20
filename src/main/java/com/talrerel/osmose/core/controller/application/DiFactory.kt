/*
 * Returns the AppComponent from the ServiceLocator, the same lookup that
 * ControllerFactory.configuratorController makes.
 */
package com.talrerel.osmose.core.controller.application

import app.analytics.ServiceLocator
import app.catalog.categories.AppComponent

/**
 * Hands out the app's component, which registers itself with the [ServiceLocator] when it is
 * created.
 */
object DiFactory {
    @JvmStatic
    fun component(): AppComponent = ServiceLocator.get(AppComponent::class.java)
}
