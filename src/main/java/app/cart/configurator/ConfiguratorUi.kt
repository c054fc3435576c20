/*
 * Declares what the configurator core asks of its user interface. It covers opening and closing
 * toolboxes, reacting to what was picked in 3D or chosen in a view, and banner, multiselection and
 * bookmark updates. It also covers dialogs, the tutorial, and stopping and releasing. Each toolbox
 * carries three flags for how it behaves around the 3D view, furniture changes and empty clicks; a
 * flag not given is false.
 */
package app.cart.configurator

import app.configurator.actions.Dialogs
import app.selection.PickingProcessor
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.targets.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import java.io.File

/**
 * The configurator's UI as the core drives it: which toolbox is open, the points of information
 * and configuration picked in 3D, the top banner, the dialogs and the tutorial.
 */
interface ConfiguratorUi {
    /**
     * The toolboxes of the configurator screen; one at most is open.
     *
     * @property isFullscreen the toolbox covers the 3D view, which is hidden behind it.
     * @property closeOnFurnitureChange the toolbox shows the current furniture, so it closes when
     * other furniture is loaded.
     * @property closeOnInternalEmptyClic a click on an empty place of the 3D view closes it.
     */
    enum class Toolbox(
        val isFullscreen: Boolean = false,
        val closeOnFurnitureChange: Boolean = false,
        val closeOnInternalEmptyClic: Boolean = false,
    ) {
        /**
         * NO_TOOLBOX sets no flag: it covers nothing and closes on neither a furniture change nor
         * an empty click.
         */
        NO_TOOLBOX,
        CATALOG(isFullscreen = true),
        /**
         * CATALOG_REPLACE differs from CATALOG only in closing when other furniture is loaded.
         */
        CATALOG_REPLACE(isFullscreen = true, closeOnFurnitureChange = true),
        CONFIGURATION(closeOnFurnitureChange = true, closeOnInternalEmptyClic = true),
        DATASHEET(isFullscreen = true, closeOnFurnitureChange = true),
        POII(closeOnFurnitureChange = true, closeOnInternalEmptyClic = true),
        PROJECT_EDITION(isFullscreen = true),
        RECAP_CART(isFullscreen = true),
        RECAP_DIRECT_SEND(isFullscreen = true),
        RECAP_ONLY(isFullscreen = true),
        /**
         * SCREENSHOTATOR_TOOLS is the only toolbox that closes on an empty click but stays open on
         * a furniture change.
         */
        SCREENSHOTATOR_TOOLS(closeOnInternalEmptyClic = true),
        SETTINGS(isFullscreen = true),
        SHADE_CATEGORY_CHOOSER(closeOnFurnitureChange = true, closeOnInternalEmptyClic = true),
    }

    val currentToolbox: Toolbox

    fun showToolbox(toolbox: Toolbox)

    /** Closes the open toolbox unless it is one of [except]; true when something was closed. */
    fun closeConfiguratorTopView(vararg except: Toolbox): Boolean

    fun onPointOfInformationSelected(poi: Optional<PointOfInformation>)

    fun onPointOfConfigurationSelected(configPoint: PickingProcessor.SelectionRecord, isFrom3d: Boolean)

    fun onConfigurableTargetSelected(configurableTarget: ConfigurableTarget<*>)

    fun onConfigurationViewSelected(item: ConfigurationViewItem)

    fun onBannerShadeCategorySelected(category: ShadeCategory)

    fun setTopBannerState(show: Boolean)

    fun setMultiselectionEnabled(enabled: Boolean)

    fun onBookmarkStateChanged(bookmarkedFurnitureIds: List<Long>)

    fun onEffectResultChanged(result: Optional<File>)

    fun showDialog(type: Dialogs.DialogType)

    fun userTutorialShouldOpen()

    fun userTutorialShouldClose()

    fun onStop()

    fun release()
}

/** The toolboxes under the name the screens use. */
typealias ToolboxType = ConfiguratorUi.Toolbox
