/*
 * Returns the current state reported by the app component from the service locator, typed as Any?.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.analytics.ServiceLocator

import app.catalog.categories.AppComponent

object ReadActiveState : () -> Any? {
    override fun invoke(): Any? {
        return ServiceLocator.get<AppComponent>().currentState()
    }
}
