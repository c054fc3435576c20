package app.android.presenters

import app.fields.switches.AppConfiguratorController

/**
 * Holds the controller that presents the configurator now: the configurator screen's controller
 * registers itself while it is bound.
 */
class ConfiguratorPresenterHolder private constructor() {
    var presenter: AppConfiguratorController? = null

    companion object {
        private val instance = ConfiguratorPresenterHolder()

        @JvmStatic
        fun getInstance(): ConfiguratorPresenterHolder = instance
    }
}
