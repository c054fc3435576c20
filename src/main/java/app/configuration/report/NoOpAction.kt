/*
 * An Action that does nothing; the private constructor means callers share the single INSTANCE.
 */
package app.configuration.report

import io.reactivex.functions.Action

class NoOpAction
private constructor() : Action {
    override fun run() {}
    companion object {
        val INSTANCE: Action = NoOpAction()
    }
}
