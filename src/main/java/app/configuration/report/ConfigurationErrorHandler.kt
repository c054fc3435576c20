/*
 * Reports any failure of the location configuration stream as a fatal script error for that task's
 * controller and source component.
 */
package app.configuration.report

import io.reactivex.functions.Consumer

class ConfigurationErrorHandler internal constructor(private val owner: LocationConfigurationTask) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        handleFatalScriptError(owner.controller, owner.source, error)
    }
}
