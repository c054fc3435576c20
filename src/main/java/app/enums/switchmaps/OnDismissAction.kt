/*
 * Adapts an optional Guava Action to a function taking the DialogInterface, ignoring the dialog
 * itself.
 */
package app.enums.switchmaps

import android.content.DialogInterface
import app.function.Action
import com.google.common.base.Optional

/**
 * The cancel listener of a configurator dialog: runs the cancel action given with the dialog.
 */
class OnDismissAction(private val cancelAction: Optional<Action>) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // Absent action means nothing happens; the dialog argument is never read.
        if (cancelAction.isPresent) {
            cancelAction.get().call()
        }
    }
}
