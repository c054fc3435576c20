/*
 * Adds one exit request to the base controller contract.
 */
package app.fields.switches

/**
 * The controller of the configurator screen; the activity hosting the 3D view hands its exit
 * request to it.
 */
interface AppConfiguratorController : BaseController {
    fun exit()
}
