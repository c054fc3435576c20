package app.configuration.report

import app.catalog.categories.AppComponent

/**
 * Resets the flooring plane of the given component.
 */
object CacheResetAction : (AppComponent) -> Unit {
    /**
     * Lets the reset be passed wherever an (AppComponent) -> Unit callback is expected.
     */
    override fun invoke(component: AppComponent) {
        component.flooring.setFlooringPlane()
    }
}
