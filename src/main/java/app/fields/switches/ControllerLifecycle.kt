/*
 * Lifecycle contract with a dispose call and a refresh call.
 */
package app.fields.switches

interface ControllerLifecycle {
    fun dispose()

    fun refresh()
}
