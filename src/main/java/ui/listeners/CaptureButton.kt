package ui.listeners

import app.cart.configurator.ConfigToolboxTarget
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import java.io.File

/**
 * A listener for the configurator's recap button and the top banner that shows the recap.
 */
interface CaptureButton {
    /** State of the top banner. */
    enum class TopBannerState {
        DISABLED,
        ENABLED,
        HIDDEN
    }

    /** Where the recap button leads. */
    enum class RecapStyle {
        CART,
        DIRECT_SEND,
        NONE
    }

    fun setRecapStyle(recapStyle: RecapStyle)

    fun showRecapWithStyle(style: RecapStyle)

    fun bannerContentChanged(state: TopBannerState, animate: Boolean, topBar: TopBannerRecap?)

    /** Puts the buttons and panes back to their first state. */
    fun reset()

    fun refreshToolbox()

    fun refreshFurniture()

    fun resetFurnitureSelection()

    fun refreshProject()

    fun refreshProjectState()

    /** True when a click on an empty place was taken by this UI, a pane closing. */
    fun closeOnEmptyClick(): Boolean

    /** True when this UI takes a click on an empty place itself. */
    fun isHandlingEmptyClick(): Boolean

    /** The result of the capture effect to show. */
    fun setFile(file: File)

    fun clearFile()

    fun hideAllToolboxes()

    fun showCatalog(collectionHint: Optional<Configuration>, categoriesHint: Optional<*>)

    fun hideCatalog()

    fun showCatalogReplace(configuration: Configuration)

    fun hideCatalogReplace()

    fun showConfiguration(configuration: Configuration, target: ConfigToolboxTarget)

    /** @param keepPage true when only the tab changes, so the pane keeps its page */
    fun hideConfiguration(keepPage: Boolean)

    fun showDatasheet(configuration: Configuration)

    fun hideDatasheet()

    fun showPoi(poi: PointOfInformation)

    fun hidePoi()

    fun showProjectEdition()

    fun hideProjectEdition()

    fun showSettings()

    fun hideSettings()

    fun showScreenshotTools()

    fun hideScreenshotTools()

    fun showShadeCategories(categoryChooser: ConfigurationViewCategoryChooser)

    fun hideShadeCategories()
}
