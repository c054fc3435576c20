/*
 * Presenter contract that exposes a sub controller as its screen config, with start and stop
 * hooks.
 */
package app.ui.contracts.presenter

import app.fields.switches.SubController

interface ScreenPresenter {
    val screenConfig: SubController

    fun onStart()

    fun onStop()
}
