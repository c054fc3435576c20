/*
 * Single-method interface through which a pending ProjectState is handed over.
 */
package app.configurator.controllers.configurator.managers

import app.configurator.state.ProjectState

/**
 * What the state manager needs from the part that loads states: a new state to display.
 */
interface StateController {
    fun setState(pendingState: ProjectState)
}
