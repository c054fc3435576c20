/*
 * Rx Action that calls setPoicEnabled(true, true) on the presenter of the owner's appComponent
 * each time it runs.
 */
package app.configurator.actions

import io.reactivex.functions.Action

/**
 * Turns the POI classic on in the 3D once the loaded model is shown: the presenter already holds
 * it as enabled, this sends the command.
 */
internal class ModelRefreshRunnable(private val owner: DelayedEnableCompletable) : Action {
    override fun run() {
        owner.appComponent.presenter.setPoicEnabled(true, true)
    }
}
