/*
 * Holds what is needed to add a part to one configuration of the displayed project: the
 * configuration as found, a copy to work on, and a part, chooser item and callbacks set after
 * construction. The constructor throws IllegalArgumentException when the project has no
 * configuration with the given instance id.
 */
package app.project.load

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.BasePart
import app.catalog.categories.ConfiguratorController
import app.catalog.categories.AppComponent
import com.talrerel.osmose.core.datalayer.utils.ConfigurationReader
import com.talrerel.osmose.core.model.utils.parts.PartsUtils
import java.io.Serializable

class PartAddRequest(controller: ConfiguratorController, configInstanceId: Long) : Serializable {

    val originalConfig: Configuration
    val workingConfig: Configuration

    init {
        // The controller is cast to AppComponent, so any other ConfiguratorController makes the
        // constructor throw ClassCastException.
        val optional = (controller as AppComponent).displayedState.project.getConfiguration(configInstanceId, true)
        require(optional.isPresent) { "Trying to add a part on a configuration that does not exists in the current project" }
        originalConfig = optional.get()
        // Only workingConfig is changed by this class, through themeParts; originalConfig is never
        // written here.
        workingConfig = originalConfig.copy()
    }

    private var part: BasePart<*>? = null
    internal var partChooserItem: PartChooserItem? = null

    private var confirmed: Boolean? = null
    private var callbacks: Array<out Runnable>? = null

    fun setPart(part: BasePart<*>?) {
        this.part = part
    }

    fun getPart() : BasePart<*>? {
        return this.part
    }

    fun setPartChooserItem(partChooserItem: PartChooserItem?) {
        this.partChooserItem = partChooserItem
    }

    fun setCallbacks(callbacks: Array<out Runnable>?)  {
        this.callbacks = callbacks
    }

    /**
     * The shades of the chooser item's theme, once that theme is loaded into the working copy;
     * empty when the request has no item.
     */
    fun themeParts(): List<BasePart<*>> {
        val theme = partChooserItem?.theme() ?: return emptyList()
        // The theme is loaded into the working copy on every call before its shades are read.
        workingConfig.themeInstance().loadFrom(theme)
        return PartsUtils.allShadesFromTheme(workingConfig, ConfigurationReader.defaultReader)
    }
}
