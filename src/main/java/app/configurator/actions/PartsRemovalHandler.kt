/*
 * Handed a list of parts to remove, schedules a RemovePartsAction built from this handler and that
 * list through the owner's runOnLoader.
 */
package app.configurator.actions

import app.project.load.PartRemoveRequest
import com.talrerel.osmose.core.model.objects.server.BasePart

internal class PartsRemovalHandler(
    val owner: ConfiguratorModel,
    val state: PartRemoveRequest,
    val parts: MutableSet<BasePart<*>>
) : (List<BasePart<*>>) -> Unit {

    override fun invoke(partsToRemove: List<BasePart<*>>) {
        owner.runOnLoader(RemovePartsAction(this, partsToRemove))
    }
}
