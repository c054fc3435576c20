/*
 * Turns the optional editable copy returned by a cart save into true when a copy is present and
 * false when it is absent. As an Rx Function it fits a map step.
 */
package app.cart.recap

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.functions.Function

/**
 * Maps the result of a cart save, the editable copy of the project when one was made, to whether
 * a copy was made.
 */
internal object EditableCopyMapper : Function<Optional<Project>, Boolean> {
    override fun apply(editableCopy: Optional<Project>): Boolean = editableCopy.isPresent
}
