/*
 * Holds what is needed to remove parts from one configuration of the displayed project: the
 * configuration found at construction and the instance ids of the accessories to remove. The
 * constructor throws IllegalArgumentException when the configuration is not found.
 */
package app.project.load

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.BasePart
import app.catalog.categories.ConfiguratorController
import app.catalog.categories.AppComponent
import app.configurator.state.ProjectState
import java.io.Serializable

class PartRemoveRequest(controller: ConfiguratorController, configInstanceId: Long) : Serializable {

    val configuration: Configuration

    init {
        // Any controller that is not an AppComponent makes this cast throw ClassCastException.
        val optional = (controller as AppComponent).displayedState.project.getConfiguration(configInstanceId, true)
        require(optional.isPresent) { "Trying to remove a part on a configuration that does not exists in the current project" }
        configuration = optional.get()
    }

    var part: BasePart<*>? = null
    var partChooserItem: PartChooserItem? = null

    private var keepInstances: Boolean = false
    var loaded: Boolean = false
    /**
     * Until setIds is called the list is empty, so furnitureParts returns an empty list.
     */
    private var ids: List<Long> = listOf()

    fun setIds(ids: List<Long>) {
        this.ids = ids
    }

    /**
     * The accessories of this request's configuration, as the given state shows it, whose instance
     * ids the request names; empty when the state no longer has the configuration.
     */
    fun furnitureParts(state: ProjectState): List<BasePart<*>> {
        // The configuration is looked up again in the given state, so the result follows that
        // state and not the one seen at construction.
        val displayed = state.project.getConfiguration(configuration.instanceId(), true)
        if (!displayed.isPresent) return emptyList()
        // Ids with no matching accessory are skipped; for ids 3 and 7 where only 7 matches, the
        // result holds one part.
        return ids.mapNotNull { displayed.get().accessoryForInstanceId(it).orNull() }
    }
}
