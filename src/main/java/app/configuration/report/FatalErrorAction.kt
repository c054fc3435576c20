/*
 * Keeps an error captured earlier and, once given a category component, reports it as a fatal
 * script error on the start task's controller.
 */
package app.configuration.report

import app.catalog.categories.AppComponent

class FatalErrorAction internal constructor(private val owner: FatalErrorConsumer, private val error: Throwable) : Function1<AppComponent, Unit> {
    override operator fun invoke(category: AppComponent) {
        handleFatalScriptError(owner.owner.controller, category, error)
    }
}
