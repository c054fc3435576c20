/*
 * Top-level helpers that call the ConfiguratorScripts members on an AppComponent controller by
 * bringing the scripts into scope with with, so callback classes need not do it themselves.
 * handleFatalError differs from the others: it takes its controller from withCategory rather than
 * from the caller.
 */
package app.configuration.report

import app.catalog.categories.AppComponent
import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.Flowable
import ui.listeners.ConfiguratorInputsListener

/*
 * The steps of a configurator script that the script's callbacks (the classes of this package)
 * run: each one hands on to the scripts extension, on the configurator core it runs with.
 */

/** Stops the running script on a fatal error. */
internal fun handleFatalScriptError(scripts: ConfiguratorScripts, controller: AppComponent, error: Throwable) {
    // The call resolves with scripts as the receiver in scope, like every other step here.
    with(scripts) { controller.onFatalScriptError(error) }
}

/** Stops the running script on a fatal error, on the core the scripts are bound to. */
internal fun handleFatalError(scripts: ConfiguratorScripts, error: Throwable) {
    // Callers that hold only the scripts use this form; the controller is supplied by
    // withCategory.
    scripts.withCategory { controller -> handleFatalScriptError(scripts, controller, error) }
}

/** Ends the running script: writes its reports and clears its state. */
internal fun finishScript(scripts: ConfiguratorScripts, controller: AppComponent) {
    with(scripts) { controller.endScript() }
}

/** Goes on with the next configuration of the running script. */
internal fun toNextItem(scripts: ConfiguratorScripts, controller: AppComponent) {
    with(scripts) { controller.nextConfiguration() }
}

/** The configurations the script runs over, for its targets. */
internal fun configurations(
    scripts: ConfiguratorScripts,
    controller: AppComponent,
    targets: ConfiguratorScripts.Targets,
    filterExisting: Boolean = false,
): Flowable<Configuration> = with(scripts) { controller.configurations(targets, filterExisting) }

/**
 * Starts the script the input names; without an input, the running script goes on (its current
 * item is taken as loaded).
 */
internal fun startScript(scripts: ConfiguratorScripts, controller: AppComponent, input: ConfiguratorInputsListener.Inputs?) {
    // A non-null input goes to startScript; null goes to onStart, which receives no input at all.
    if (input != null) {
        scripts.startScript(input)
    } else {
        scripts.onStart()
    }
}
