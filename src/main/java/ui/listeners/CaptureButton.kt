/*
 * Declares, with no default bodies, what callers can ask of the configurator UI. Most members come
 * in show and hide pairs: catalogs, the configuration, the datasheet, points of information,
 * menus, settings, screenshot tools, the shade category chooser, the recap and the camera page.
 * The refresh, reset and 3D calls are separate from these, and the three Boolean queries let
 * callers ask before acting on a click or on navigation.
 */
package ui.listeners

import app.cart.configurator.ConfigToolboxTarget
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.Category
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

    /**
     * topBar is nullable, unlike the other parameters, so an implementation has to accept a banner
     * change that comes without a recap view.
     */
    fun bannerContentChanged(state: TopBannerState, animate: Boolean, topBar: TopBannerRecap?)

    /** Puts the buttons and panes back to their first state. */
    fun reset()

    /** Enables the photo button of the screen while a capture can be taken. */
    fun setCaptureEnabled(enabled: Boolean)

    fun refreshToolbox()

    fun refreshFurniture()

    fun resetFurnitureSelection()

    fun refreshProject()

    fun refreshProjectState()

    /** True when a click on an empty place was taken by this UI, a pane closing. */
    fun closeOnEmptyClick(): Boolean

    /** True when this UI takes a click on an empty place itself. */
    fun isHandlingEmptyClick(): Boolean

    /** Shows the result of the capture effect. */
    fun showEffectResult(lastEffect: File)

    fun hideEffectResult()

    fun hideAllToolboxes()

    /**
     * Both arguments are Guava Optionals rather than nullable types, so callers pass
     * Optional.absent() to open the catalog with no configuration or no category.
     */
    fun showCatalog(configuration: Optional<Configuration>, category: Optional<Category>)

    fun hideCatalog()

    /**
     * The configuration to replace is required here, unlike the optional one in showCatalog.
     */
    fun showReplacementCatalog(toReplace: Configuration)

    fun hideReplacementCatalog()

    /**
     * The target is passed together with the configuration, whereas showConfiguration further down
     * takes the configuration only.
     */
    fun showConfigurationTarget(configuration: Configuration, targetToolbox: ConfigToolboxTarget)

    fun hideConfiguration()

    fun showDatasheet()

    fun hideDatasheet()

    fun showPoii(poi: PointOfInformation)

    fun hidePoii()

    fun showProjectMenu()

    fun hideProjectMenu()

    fun showSettings()

    fun hideSettings()

    fun showScreenshotatorTools()

    fun hideScreenshotatorTools()

    fun showShadeCategoryChooser(chooser: ConfigurationViewCategoryChooser)

    fun hideShadeCategoryChooser()

    fun closeConfiguratorSubmenus()
    fun closeConfiguratorTopView()
    fun showCatalogPanel()
    fun hideMultiCatalogFragment()
    fun showConfiguration(configuration: Configuration)
    fun showRecap()
    fun hideRecap()
    fun showWhitePageCamera()
    fun hideWhitePageCamera(active: Boolean)
    fun showProjectCreationDialog()
    fun showMainButtons()
    /**
     * set3dState switches by a flag, while pause3d and resume3d are separate calls; the interface
     * sets no order among them.
     */
    fun set3dState(active: Boolean)
    fun pause3d()
    fun resume3d()
    fun onConfiguratorReady()
    fun isNavigationBlocked(): Boolean
}
