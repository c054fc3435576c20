package app.configuration.report

import app.catalog.categories.Category

/**
 * Reports a fatal error against the category resolved later by the controller.
 */
class FatalErrorAction internal constructor(private val owner: FatalErrorConsumer, private val error: Throwable) : Function1<Category, Unit> {
    override operator fun invoke(category: Category) {
        handleFatalScriptError(owner.owner.controller, category, error)
    }
}
