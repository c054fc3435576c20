/*
 * Wraps an optional Guava Action so that dialog code always has an Action to call on cancel.
 */
package app.enums.switchmaps

import app.function.Action
import com.google.common.base.Optional

/**
 * The cancel action of an information or confirmation dialog: always there, it runs the caller's
 * cancel action when one was given.
 */
class OnCancelAction(private val cancelAction: Optional<Action>) : Action {
    override fun call() {
        // An absent Optional makes this a no-op, so callers can pass Optional.absent() safely.
        if (cancelAction.isPresent) {
            cancelAction.get().call()
        }
    }
}
