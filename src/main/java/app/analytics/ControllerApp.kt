/*
 * Returns whatever ApiComponent.getInstance() holds at call time; nothing is cached here.
 */
package app.analytics

import app.settings.ApiComponent

/** The app controller as its callers name it: the API component registered for the running app. */
object ControllerApp {
    @JvmStatic
    fun controller(): ApiComponent = ApiComponent.getInstance()
}
