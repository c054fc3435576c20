/*
 * Keeps the configurator's UI state and drives the controller's capture button listeners to open
 * and close toolboxes and the top banner. That state covers the open toolbox, multiselection, the
 * poic and poii flags, the selected point of information and the configuration target. Selection,
 * configuration, project and 3D mode events arrive through the overrides, and most of them end in
 * displayToolbox, which closes the current toolbox, records the new one, updates the fullscreen
 * state and opens the new content. bindWithController must run first: it stores the controller and
 * creates the executor that updateFullscreenState needs, and release undoes both. Toolbox requests
 * made before any capture button listener exists are parked in pendingToolboxChange and replayed
 * by applyPendingToolboxChange; saveState and retrieveState carry the flags across a state save.
 */
package app.cart.configurator

import app.analytics.ServiceLocator
import app.cart.configurator.ConfiguratorUi.Toolbox
import app.catalog.categories.AppComponent
import app.catalog.categories.ConfiguratorController
import app.catalog.categories.ConfiguratorControllerExtension
import app.command.CommandFactory
import app.command.MaterialUtils
import app.command.edit.CmdMultiSelection
import app.command.edit.CmdPOIUnfocus
import app.configurator.actions.Dialogs
import app.configurator.actions.ErrorReporter
import app.configurator.actions.TopBanner
import app.datalayer.DataLayer
import app.datalayer.cached.ShadeCategoryData
import app.selection.PickingProcessor
import app.util.CommonUtils
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.google.common.base.Optional
import com.google.common.collect.Sets
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewProductChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.targets.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.objects.server.Zone
import ui.listeners.CaptureButton
import ui.listeners.DrawingListener
import java.io.File
import java.io.Serializable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** UI controller for the configurator.  */
class ConfiguratorUiPresenter : ConfiguratorControllerExtension(), ConfiguratorUi, DrawingListener {
    /**
     * Created in bindWithController and shut down in release. Only updateFullscreenState uses it,
     * to delay restoring the 3D view when a fullscreen toolbox closes; it is dereferenced with !!,
     * so that path must run between bind and release.
     */
    private var executor: ScheduledExecutorService? = null

    //----------------------------------------------------
    // UI state booleans
    private var arModeActive: Boolean = false
    /**
     * Last fullscreen decision made by updateFullscreenState. ViewToggleAction reads it at the
     * moment it runs, not when it was scheduled.
     */
    var fullscreenToolbox: Boolean = false
        private set
    var multiselectionEnabled: Boolean = false
        private set
    /**
     * The poic and poii flags are kept mutually exclusive: enabling one through its setter first
     * disables the other. Both are written to the saved state and restored from it.
     */
    private var poicEnabled: Boolean = false
    private var poiiEnabled: Boolean = false
    /**
     * Non-null while a point of information is shown in the POII toolbox. closeToolboxes clears it
     * before it closes anything else.
     */
    var currentPoi: PointOfInformation? = null
        private set
    /**
     * Target last passed to forwardConfigPoint, set even when that configuration cannot be
     * displayed. Opening the CONFIGURATION toolbox dereferences it with !!, so a target must be
     * forwarded before that toolbox is shown.
     */
    private var currentConfigTarget: ConfigToolboxTarget? = null
    /**
     * Origin of the last forwarded target. It is copied into poiChangePending when the
     * CONFIGURATION toolbox opens.
     */
    private var isFrom3d: Boolean = false
    /**
     * Set when the POII toolbox opens or when CONFIGURATION opens from a 3D pick. At the end of
     * displayToolbox it triggers a CmdPOIUnfocus when leaving CONFIGURATION or POII, and it is
     * cleared only on that path.
     */
    private var poiChangePending: Boolean = false
    /**
     * Chooser recorded by onConfigurationViewSelected just before SHADE_CATEGORY_CHOOSER opens;
     * that toolbox shows nothing while this is null.
     */
    private var currentCategoryChooser: ConfigurationViewCategoryChooser? = null
    /**
     * Furniture id of the configuration the album was last refreshed for. Null when there is none,
     * or after release.
     */
    private var currentAlbumId: Long? = null
    /**
     * Toolbox and keep-page flag requested while no capture button listener existed; only the
     * latest request is kept.
     */
    private var pendingToolboxChange: Pair<Toolbox, Boolean>? = null

    /**
     * Written only by displayToolbox and retrieveState; the close branch of displayToolbox reads
     * it as the toolbox being left.
     */
    override var currentToolbox: Toolbox = Toolbox.NO_TOOLBOX
        get
        private set

    /** Whether a toolbox is open. */
    fun isAnyToolboxOpen(): Boolean = currentToolbox !== Toolbox.NO_TOOLBOX

    /**
     * Computed by updateBanner and read by TopBannerRecapAction when it runs.
     */
    private var topBannerState: CaptureButton.TopBannerState = CaptureButton.TopBannerState.DISABLED

    /**
     * Concurrent set, so entries may be changed from other threads. While it holds any entry,
     * updateFullscreenState keeps the toolbox out of fullscreen.
     */
    private val activeBackgroundOperations = Sets.newConcurrentHashSet<String>()

    /**
     * The controller must be stored before attachUi so that callbacks made during attachment find
     * it. The executor is created last, and each bind creates a new one.
     */
    override fun bindWithController(controller: AppComponent) {
        this.controller = controller
        controller.attachUi(this)
        executor = Executors.newSingleThreadScheduledExecutor()
    }

    /**
     * Must run after the capture button listeners exist. If they are still missing, displayToolbox
     * stores the change again and the reset below then clears it, so the request is lost.
     */
    internal fun applyPendingToolboxChange() {
        controllerOp<AppComponent> { controller ->
            if (pendingToolboxChange != null) {
                // Toolbox changed before UI was loaded.
                val toolboxChange: Pair<ConfiguratorUi.Toolbox, Boolean> = pendingToolboxChange as Pair<ConfiguratorUi.Toolbox, Boolean>
                displayToolbox(controller, toolboxChange.first, toolboxChange.second)
            }
            pendingToolboxChange = null
            Unit
        }
    }

    /**
     * The three Boolean keys must be present, because each value is cast to a non-null Boolean.
     * The toolbox key may be missing, which keeps the current toolbox.
     */
    internal fun retrieveState(state: Optional<Map<Enum<*>, Serializable>>) {
        if (state.isPresent()) {
            val data = state.get()
            multiselectionEnabled = data[ConfiguratorController.SavedStateKeys.UI_MULTISELECTION_ENABLED] as Boolean
            poicEnabled = data[ConfiguratorController.SavedStateKeys.UI_POIC_ENABLED] as Boolean
            poiiEnabled = data[ConfiguratorController.SavedStateKeys.UI_POII_ENABLED] as Boolean
            val toolbox = data[ConfiguratorController.SavedStateKeys.UI_TOOLBOX] as Toolbox?
            if (toolbox != null) {
                // Only the field is set here; nothing is shown for the restored toolbox at this
                // point.
                currentToolbox = toolbox
            }
            // Clears any point of information, which routes showToolbox(NO_TOOLBOX) through
            // displayToolbox, or parks it as pending if the UI is not loaded yet.
            this.onPointOfInformationSelected(Optional.absent())
        }
    }

    /**
     * When the displayed state uses in-app configuration, the selected or single configuration is
     * forwarded as a target, and the poic flag is left unchanged. With no such configuration
     * nothing happens. Otherwise the poic flag is flipped through setPoicEnabled, which may post a
     * command.
     */
    fun togglePoic() {
        controllerOp<AppComponent> { controller ->
            val uiState = controller.stateManager.displayedState
            if (uiState.useInAppConfig()) {
                val configuration: Configuration? = uiState.selectedOrSingle().orNull()
                if (configuration != null) {
                    forwardConfigPoint(
                        ConfigToolboxTarget.create(configuration.instanceId()),
                        false
                    )
                }
            } else {
                setPoicEnabled(!poicEnabled)
            }
        }
    }

    /** The themes chooser of the selected or single configuration; nothing when there is none. */
    fun showThemes() {
        controllerOp<AppComponent> { controller ->
            val configuration: Configuration? = controller.stateManager.displayedState.selectedOrSingle().orNull()
            if (configuration != null) {
                forwardConfigPoint(ConfigToolboxTarget.createThemes(configuration.instanceId()), false)
            }
        }
    }

    /**
     * Closes any toolbox, then resets every capture button and pushes a fresh banner state.
     * updateBanner runs once for each button in the loop.
     */
    fun resetToolboxes() {
        controllerUIOp<AppComponent> { controller ->
            showToolbox(Toolbox.NO_TOOLBOX)
            for (button in controller.uiListeners.captureButtonListeners) {
                button.reset()
                this.updateBanner(false)
                button.reset()
            }
        }
    }

    /**
     * Recomputes the banner and refreshes the album buttons if the selected furniture changed
     * since the last check.
     */
    fun refreshToolboxes() {
        controllerOp<AppComponent> { controller ->
            this.updateBanner(false)
            this.updateAlbumState(controller)
        }
    }

    /**
     * The executor is shut down first, so delayed view toggles scheduled earlier are not run. The
     * controller is released while it is still set, and then both the controller and the album id
     * are cleared, so the next album check after a new bind always refreshes.
     */
    override fun release() {
        if (executor != null) {
            executor!!.shutdown()
            executor = null
        }
        controllerOp<AppComponent> { controller -> controller.release(this) }

        currentAlbumId = null
        controller = null
    }

    /** Updates fullscreen state of toolboxes with an animation, when needed.  */
    private fun updateFullscreenState() {
        // Fullscreen only when the current toolbox is marked fullscreen and no background
        // operation is active.
        val shouldFullscreenToolbox: Boolean =
            activeBackgroundOperations.isEmpty() && currentToolbox.isFullscreen
        // Returning when nothing changed avoids scheduling duplicate view toggles.
        if (shouldFullscreenToolbox == fullscreenToolbox) return
        fullscreenToolbox = shouldFullscreenToolbox
        val toggle: () -> Unit = { controllerOp<AppComponent>(ViewToggleAction(this)) }
        // Entering fullscreen hides the 3D view at once. Leaving waits
        // configuratorToolboxAnimDuration milliseconds, so the 3D view returns after the toolbox
        // close animation; if fullscreen is entered again in between, the delayed toggle reads
        // true and keeps the view hidden.
        if (fullscreenToolbox) {
            toggle()
        } else {
            executor!!.schedule(
                Runnable(toggle),
                ModelConfiguration.configuratorToolboxAnimDuration.toLong(),
                TimeUnit.MILLISECONDS
            )
        }
    }

    override fun userTutorialShouldOpen() {
        controllerOp<AppComponent> { controller -> controller.tutorial.shouldOpen() }
    }

    override fun userTutorialShouldClose() {
        controllerOp<AppComponent> { controller -> controller.tutorial.reset() }
    }

    /**
     * Closes every toolbox on stop and records whether the 3D mode is AR, which updateBanner uses
     * to choose HIDDEN over ENABLED.
     */
    override fun onStop() {
        controllerOp<AppComponent> { controller ->
            showToolbox(Toolbox.NO_TOOLBOX)
            arModeActive = controller.stateManager.mode3d === Mode3d.AR
            Unit
        }
    }

    override fun setMultiselectionEnabled(enabled: Boolean) {
        multiselectionEnabled = enabled
    }

    /**
     * Only a DISPLAYED banner is hidden, and a FORCE_DISPLAYED banner stays visible. Toolboxes
     * call this when they open.
     */
    private fun hideTopBanner(controller: AppComponent) {
        val top: TopBanner = controller.display
        if (top.visibility === TopBanner.Visibility.DISPLAYED) {
            top.hide()
            top.visibility = TopBanner.Visibility.HIDDEN
        }
    }

    /**
     * The field is updated before the controller block, so displayToolbox already sees the new
     * point when it opens POII. An absent point closes whatever toolbox is open, not only POII.
     */
    override fun onPointOfInformationSelected(poi: Optional<PointOfInformation>) {
        currentPoi = poi.orNull()
        controllerOp<AppComponent> { controller ->
            if (currentPoi != null) {
                displayToolbox(
                    controller,
                    Toolbox.POII,
                    false
                )
            } else {
                showToolbox(Toolbox.NO_TOOLBOX)
            }
        }
    }

    /**
     * Only a HIDDEN banner is shown again, without animation. DISPLAYED and FORCE_DISPLAYED
     * banners are left as they are.
     */
    private fun showTopBanner(controller: AppComponent) {
        val top: TopBanner = controller.display
        when (top.visibility) {
            TopBanner.Visibility.HIDDEN -> {
                top.show(false)
                top.visibility = TopBanner.Visibility.DISPLAYED
            }
            TopBanner.Visibility.DISPLAYED -> {}
            TopBanner.Visibility.FORCE_DISPLAYED -> {}
            else -> {}
        }
    }

    /**
     * Selecting the toolbox that is already open closes it. Any other toolbox replaces the current
     * one through showToolbox.
     */
    fun toggleToolbox(toolbox: Toolbox) {
        if (currentToolbox === toolbox) {
            showToolbox(Toolbox.NO_TOOLBOX)
        } else {
            showToolbox(toolbox)
        }
    }

    /**
     * Refresh top banner if the accessory chooser is displayed.
     */
    fun refreshBanner() {
        controllerOp<AppComponent> { controller ->
            val configuration: Configuration? =
                controller.stateManager.displayedState.selectedOrSingle().orNull()
            if (TopBannerRecap.bannerMode(configuration).displayAccessoryChooser) {
                this.updateBanner(false)
            }
        }
    }

    /**
     * If MaterialUtils is not initialized and a command would be posted, nothing changes. Failure
     * handlers pass false for triggerCommand, so they bypass that check and only change the flag
     * and the listeners.
     */
    fun setPoicEnabled(enabled: Boolean, triggerCommand: Boolean = true) {
        if (!MaterialUtils.isInitialized() && triggerCommand) {
            return
        }
        controllerOp<AppComponent> { controller ->
            poicEnabled = enabled
            // Enabling first turns the poii mode off, then marks the selection listeners as
            // selected and posts a long event for the selected configuration's instance id.
            // ConfigUpdateFailureHandler reverts the flag if that event fails.
            if (poicEnabled) {
                setPoiiEnabled(false, triggerCommand)
                for (listener in controller.uiListeners.selectionListeners) {
                    listener.setSelected(true)
                }
                val mode: Optional<Configuration> =
                    controller.stateManager.displayedState.selectedOrSingle()
                if (mode.isPresent() && triggerCommand) {
                    MaterialUtils.postLongEvent(
                        null,
                        ConfigUpdateFailureHandler(this),
                        mode.get().instanceId(),
                        -1L,
                        true
                    )
                }
            } else {
                // There is no equality guard here, so each disable posts a new event with -1 ids
                // whenever triggerCommand is true. This also happens when setPoiiEnabled(true)
                // turns this mode off.
                if (triggerCommand) {
                    MaterialUtils.postLongEvent(null, ErrorReporter, -1L, -1L, false)
                }
                for (listener in controller.uiListeners.selectionListeners) {
                    listener.setSelected(false)
                }
            }
        }
    }

    /**
     * The banner state is DISABLED when the recap is switched off in ModelConfiguration or when
     * the banner mode of the selected configuration is not enabled. Otherwise it is HIDDEN in AR
     * and ENABLED elsewhere. For example, with the recap and the banner mode both enabled in AR,
     * the state is HIDDEN, but a recap is still built.
     */
    private fun updateBanner(updateAccessoryChooser: Boolean = false) {
        controllerOp<AppComponent> { controller ->
            var recap: TopBannerRecap? = null
            val uiState = controller.stateManager.displayedState
            topBannerState =
                if (!ModelConfiguration.enableConfiguratorBannerRecap) CaptureButton.TopBannerState.DISABLED
                else if (TopBannerRecap.bannerMode(uiState.selectedOrSingle().orNull())
                        .isBannerEnabled
                ) {
                    if (arModeActive) CaptureButton.TopBannerState.HIDDEN else CaptureButton.TopBannerState.ENABLED
                } else CaptureButton.TopBannerState.DISABLED
            // A recap is built only for a non-DISABLED state, with updateAccessoryChooser false
            // and a selected or single configuration. In every other case the action below
            // receives a null recap along with the state.
            if (topBannerState !== CaptureButton.TopBannerState.DISABLED && !updateAccessoryChooser) {
                val selected: Configuration? = uiState.selectedOrSingle().orNull()
                if (selected != null) {
                    val activeProject: Project = uiState.project
                    val stateManager = controller.stateManager
                    val displayedAccessory =
                        stateManager.getSelectedAccessory(stateManager.displayedState.selectedAccessoryInfo)
                    recap = TopBannerRecap(
                        selected,
                        activeProject,
                        displayedAccessory,
                        (DataLayer.instance.dataFor(DataLayer.DataLayerType.SHADE_CATEGORIES) as ShadeCategoryData).getBannerChooserCategories(),
                        ServiceLocator.appComponent().stateManager
                            .defaultShadeCategory,
                        ShadeAssignAction
                    )
                }
            }

            controllerUIOp(TopBannerRecapAction(this, recap))
        }
    }

    //======================================================================
    //=========== Points of information
    //======================================================================
    fun setPoiiEnabled(enabled: Boolean, triggerCommand: Boolean = true) {
        if (!MaterialUtils.isInitialized() && triggerCommand) return
        if (poiiEnabled == enabled) return
        controllerOp<AppComponent> { controller ->
            poiiEnabled = enabled
            // Sent in place of an instance id when no configuration applies.
            val embellishmentId: Long = -1
            if (poiiEnabled) {
                setPoicEnabled(false, triggerCommand)
                var configuration: Optional<Configuration> =
                    controller.stateManager.displayedState.selectedOrSingle()
                // Room configurations are treated as absent. For example, a selected room sends -1
                // rather than the room's instance id.
                if (configuration.isPresent() && configuration.get().isRoom()) {
                    configuration = Optional.absent()
                }
                for (listener in controller.uiListeners.selectionListeners) {
                    listener.setVisible(true)
                }
                // ConfigUpdateFailureCallback turns the mode back off without posting another
                // command if this timed event fails.
                if (triggerCommand) {
                    MaterialUtils.postTimedEvent(
                        null,
                        ConfigUpdateFailureCallback(this),
                        if (configuration.isPresent())
                            configuration.get().instanceId()
                        else
                            embellishmentId,
                        true
                    )
                }
            } else {
                if (triggerCommand) {
                    MaterialUtils.postTimedEvent(null, ErrorReporter, -1L, false)
                }
                for (listener in controller.uiListeners.selectionListeners) {
                    listener.setVisible(false)
                }
            }
        }
    }

    /**
     * Does nothing when the album is switched off in ModelConfiguration. The previous id is always
     * replaced, and the buttons refresh only on a change; for example, null to 5 refreshes the
     * buttons, while 5 to 5 does nothing.
     */
    private fun updateAlbumState(controller: AppComponent) {
        if (!ModelConfiguration.enableConfiguratorAlbum) {
            return
        }

        val configuration: Configuration? =
            controller.stateManager.displayedState.selectedOrSingle().orNull()
        val furniture: CategoryChild? = configuration?.furniture()
        val furnitureId: Long? = if (furniture == null) null else furniture.id()

        val albumChanged: Boolean = !CommonUtils.equalsNullSafe(currentAlbumId, furnitureId)
        currentAlbumId = furnitureId
        if (albumChanged) {
            controller.runOnViews {
                for (button in controller.uiListeners.captureButtonListeners) {
                    button.refreshToolbox()
                }
            }
        }
    }

    //======================================================================
    //============== Configurator updates that might
    //====================== impact the UI.
    //======================================================================
    fun isConfigurationActive(configuration: Optional<Configuration>): Boolean {
        return configuration.isPresent() && currentToolbox === Toolbox.CONFIGURATION &&
                (currentConfigTarget != null && currentConfigTarget!!.configInstanceId
                        == configuration.get().instanceId())
    }

    /**
     * A toolbox flagged closeOnFurnitureChange closes unless it is the CONFIGURATION toolbox
     * already showing this configuration. The furniture, the banner and the album are then
     * refreshed.
     */
    fun onMainConfigurationChanged(configuration: Optional<Configuration>) {
        controllerUIOp<AppComponent> { controller ->
            if (currentToolbox.closeOnFurnitureChange && !isConfigurationActive(
                    configuration
                )
            ) {
                showToolbox(Toolbox.NO_TOOLBOX)
            }
            for (button in controller.uiListeners.captureButtonListeners) {
                button!!.refreshFurniture()
                button.resetFurnitureSelection()
                this.updateBanner(false)
            }
            updateAlbumState(controller)
        }
    }

    /**
     * Zone targets are edited as shades and AssemblyLocation targets as accessories. Any other
     * base target throws IllegalArgumentException. The target keeps the same view when the toolbox
     * reopens.
     */
    override fun onConfigurableTargetSelected(configurableTarget: ConfigurableTarget<*>) {
        controllerOp<AppComponent> { controller ->
            val type: ModifiableType
            val target: BaseTarget = configurableTarget.baseTarget
            if (target is Zone) {
                type = ModifiableType.SHADES
            } else if (target is AssemblyLocation) {
                type = ModifiableType.ACCESSORIES
            } else {
                throw IllegalArgumentException("Unsupported target " + configurableTarget.baseTarget)
            }
            selectPartInstance(
                configurableTarget.configuration,
                configurableTarget.mainInstance, type, true, false
            )
        }
    }

    /**
     * Dispatches on the kind of view item. Item kinds not listed here are ignored.
     */
    override fun onConfigurationViewSelected(item: ConfigurationViewItem) {
        if (item is ConfigurationViewAccessoryChooser) {
            val part: BasePart<*>? = item.targetedAccessory
            // A chooser with no accessory turns the poic mode on and posts its command.
            if (part == null) {
                // There is only the chooser and no part.
                setPoicEnabled(true, true)
            } else {
                selectPartInstance(
                    item.configuration, part.relationship(),
                    ModifiableType.ACCESSORIES, false, false
                )

            }
        } else if (item is ConfigurationViewCategoryChooser) {
            currentCategoryChooser = item
            showToolbox(Toolbox.SHADE_CATEGORY_CHOOSER)
        } else if (item is ConfigurationViewPart) {
            val part: ConfigurationViewPart = item
            // Parts of type shade are edited as shades, and every other part type as accessories.
            val type: ModifiableType = if (part.part.partType() === ModelType.shade)
                ModifiableType.SHADES
            else
                ModifiableType.ACCESSORIES
            selectPartInstance(
                part.configuration, part.part.relationship(),
                type, false, false
            )
        } else if (item is ConfigurationViewProductChooser) {
            showToolbox(Toolbox.CATALOG_REPLACE)
        }
    }

    /**
     * Builds a SelectionRecord for the part's location and forwards it as a configuration target.
     * Screen and 3D positions are zero or default, because the selection does not come from a
     * pick.
     */
    private fun selectPartInstance(
        configuration: Configuration,
        instance: PartInstance,
        modifiableType: ModifiableType,
        keepSameView: Boolean,
        isFrom3d: Boolean
    ) {
        val targetIds: List<String> = instance.location().targetsFor3D
        val labels: MutableList<String> = ArrayList()
        val action: PickingProcessor.Action
        // Shades get an empty label list. Replacement gets one empty label per 3D target id, so
        // three target ids give three "" labels.
        if (modifiableType === ModifiableType.SHADES) {
            action = PickingProcessor.Action.SHADE
        } else {
            action = PickingProcessor.Action.REPLACE
            for (i in targetIds.indices) {
                labels.add("")
            }
        }
        val selection = PickingProcessor.SelectionRecord(
            targetIds, labels, "",
            instance.location().parentId, configuration.instanceId(), Vector2(),
            false, Vector3(), Quaternion(), action
        )
        forwardConfigPoint(ConfigToolboxTarget.create(selection, keepSameView), isFrom3d)
    }

    /**
     * Stores the chosen shade category, forces a model notification, then closes CONFIGURATION or
     * SHADE_CATEGORY_CHOOSER if configuration events are set to close toolboxes.
     */
    override fun onBannerShadeCategorySelected(category: ShadeCategory) {
        controllerOp<AppComponent> { controller ->
            val state = controller.stateManager
            state.selectedShadeCategory = category
            state.model.forceNotify(false)
            closeToolboxOnConfigurationEvent()
        }
    }

    override fun onPointOfConfigurationSelected(
        configPoint: PickingProcessor.SelectionRecord,
        isFrom3d: Boolean
    ) {
        val target: ConfigToolboxTarget = ConfigToolboxTarget.create(configPoint, false)
        forwardConfigPoint(target, isFrom3d)
    }

    /** Forwards a [ConfigToolboxTarget] to the Configurator.  */
    private fun forwardConfigPoint(target: ConfigToolboxTarget, isFrom3d: Boolean) {
        controllerOp<AppComponent> { controller ->
            currentConfigTarget = target
            this.isFrom3d = isFrom3d
            val state = ServiceLocator.appComponent().stateManager

            // Nothing to open if the targeted configuration can't be displayed.
            val configuration: Optional<Configuration> =
                state.displayedState.configurationWithInstanceId(target.configInstanceId)
            if (!configuration.isPresent() || !configuration.get().canBeDisplayed()) return@controllerOp null

            when (target.type) {
                "TARGET_CONFIG_POINT" -> {
                    val configPoint: PickingProcessor.SelectionRecord = target.configPointData!!
                    when (configPoint.action!!) {
                        // DELETE removes each accessory at the picked parent and labels through
                        // the controller and opens no toolbox.
                        PickingProcessor.Action.DELETE -> for (accessory in configuration.get()
                            .accessoriesOnLocation(
                                configPoint.parentId, PartInstance.PartTarget.from(
                                    configPoint.labels
                                )
                            )) {
                            controller.updateAccessory(
                                target.configInstanceId,
                                accessory,
                                false
                            )
                        }
                        // These four actions open the CONFIGURATION toolbox, and any other action
                        // does nothing.
                        PickingProcessor.Action.SHADE, PickingProcessor.Action.POI_CLASSIC, PickingProcessor.Action.REPLACE, PickingProcessor.Action.ADD ->
                            displayToolbox(
                                controller,
                                Toolbox.CONFIGURATION,
                                false
                            )
                        else -> {}
                    }
                }
                "TARGET_THEMES", "TARGET_IN_APP_CONFIG" ->
                    displayToolbox(
                        controller,
                        Toolbox.CONFIGURATION,
                        false
                    )
                else -> throw IllegalArgumentException("Unsupported configuration toolbox target " + target.type)
            }
        }
    }

    /**
     * Showing forces the banner visible, animating only if it was hidden. Unforcing only
     * downgrades FORCE_DISPLAYED to DISPLAYED and leaves it on screen, so the next toolbox opening
     * can hide it.
     */
    override fun setTopBannerState(show: Boolean) {
        controllerOp<AppComponent> { controller ->
            val top: TopBanner = controller.display
            if (show) {
                if (top.visibility === TopBanner.Visibility.HIDDEN) {
                    top.show(true)
                }
                top.visibility = TopBanner.Visibility.FORCE_DISPLAYED
            } else {
                if (top.visibility === TopBanner.Visibility.FORCE_DISPLAYED) {
                    top.visibility = TopBanner.Visibility.DISPLAYED
                }
            }
        }
    }

    /**
     * When the buttons become visible, the toolbox closes. PROJECT_EDITION is reopened if it was
     * open and the project is saved for the user. Each button then refreshes its project; the
     * banner and project state refresh too unless the change is instantaneous.
     */
    fun forceButtonDisplay(
        visible: Boolean,
        instantaneous: Boolean
    ) {
        controllerUIOp<AppComponent> { controller ->
            if (visible) {
                val previous: Toolbox = currentToolbox
                showToolbox(Toolbox.NO_TOOLBOX)
                if (previous === Toolbox.PROJECT_EDITION &&
                    ServiceLocator.appComponent().stateManager.displayedState.project.isSavedForUser()
                ) {
                    showToolbox(Toolbox.PROJECT_EDITION)
                }
            }
            for (button in controller.uiListeners.captureButtonListeners) {
                button.refreshProject()
                if (!instantaneous) {
                    this.updateBanner(false)
                    button.refreshProjectState()
                }
            }
        }
    }

    /**
     * Does nothing when bookmarks are disabled for the session. Otherwise the buttons refresh
     * their furniture only if at least one displayed basic configuration uses a bookmarked
     * furniture id.
     */
    override fun onBookmarkStateChanged(bookmarkedFurnitureIds: List<Long>) {
        if (!DataLayer.appSession().isBookmarksEnabled()) return

        controllerUIOp<AppComponent> { controller ->
            var bookmarkedDisplayed = false
            for (configuration in controller.stateManager.displayedState.project.basicConfigurations()) {
                if (bookmarkedFurnitureIds.contains(configuration.furniture().id())) {
                    bookmarkedDisplayed = true
                    break
                }
            }
            if (bookmarkedDisplayed) {
                for (button in controller.uiListeners.captureButtonListeners) {
                    button.refreshFurniture()
                }
            }
        }
    }

    /**
     * Closes only closable toolboxes and keeps the same page on tabs, leaving the listed toolboxes
     * open.
     */
    override fun closeConfiguratorTopView(vararg except: Toolbox): Boolean {
        return closeToolboxes(true, true, *except)
    }

    /**
     * Returns whether the empty click was handled, in this order: a button closed a pane; the
     * tutorial should open (checked only for closable toolboxes); a point of information was
     * closed; or the current toolbox was closed. Failing all of those, it returns whether a button
     * handles empty clicks, which is checked only when onlyClosableToolbox is true. For example,
     * with onlyClosableToolbox false and CATALOG open without closeOnInternalEmptyClic, the result
     * is false.
     */
    fun closeToolboxes(
        onlyClosableToolbox: Boolean,
        keepSamePageOnTabs: Boolean,
        vararg except: Toolbox
    ): Boolean {
        return (controllerOp<AppComponent> { controller ->
            // Close panes.
            for (button in controller.uiListeners.captureButtonListeners) {
                if (button.closeOnEmptyClick()) {
                    return@controllerOp true
                }
            }

            if (onlyClosableToolbox && controller.tutorial.shouldOpen()) {
                return@controllerOp true
            }

            if (currentPoi != null) {
                // We have an opened POI. Close POI instead of closing the whole
                // toolbox.
                onPointOfInformationSelected(Optional.absent())
            } else {
                // Close all other toolboxes.
                val nonClosingTb: MutableList<Toolbox> =
                    listOf(*except).toMutableList()
                // NO_TOOLBOX is always in the exclusion list, so an empty state never counts as
                // closing.
                nonClosingTb.add(Toolbox.NO_TOOLBOX)
                if (!nonClosingTb.contains(currentToolbox)
                    && (onlyClosableToolbox
                            || currentToolbox.closeOnInternalEmptyClic)
                ) {
                    displayToolbox(controller, Toolbox.NO_TOOLBOX, keepSamePageOnTabs)
                } else {
                    var updated = false
                    if (onlyClosableToolbox) {
                        for (button in controller.uiListeners.captureButtonListeners) {
                            if (button.isHandlingEmptyClick()) {
                                updated = true
                                break
                            }
                        }
                    }
                    return@controllerOp updated
                }
            }
            true
        } as Boolean?) ?: false
    }

    override fun showDialog(type: Dialogs.DialogType) {
        controllerOp<AppComponent> { controller ->
            controller.dialogs.displayDialog(type, Optional.absent())
        }
    }

    /**
     * Only CONFIGURATION and SHADE_CATEGORY_CHOOSER close here, and only when ModelConfiguration
     * enables closing on configuration events. They close without keeping the page, so no POI
     * unfocus command is queued.
     */
    private fun closeToolboxOnConfigurationEvent() {
        if (isNonClosing(currentToolbox) && ModelConfiguration.closeToolboxOnConfigurationEvent) {
            controllerOp<AppComponent> { controller ->
                displayToolbox(
                    controller,
                    Toolbox.NO_TOOLBOX, /*isKeepingSamePageOnTabs=*/
                    false
                )
            }
        }
    }

    /**
     * Each capture button shows the effect result file when present and hides it otherwise.
     */
    override fun onEffectResultChanged(result: Optional<File>) {
        controllerOp<AppComponent> { controller ->
            for (button in controller.uiListeners.captureButtonListeners) {
                if (result.isPresent()) {
                    button!!.showEffectResult(result.get())
                } else {
                    button!!.hideEffectResult()
                }
            }
        }
    }

    /**
     * Writes the four keys that retrieveState reads back, with the toolbox stored as its enum
     * value.
     */
    internal fun saveState(data: MutableMap<Enum<*>, Serializable>) {
        data.put(
            ConfiguratorController.SavedStateKeys.UI_MULTISELECTION_ENABLED,
            multiselectionEnabled
        )
        data.put(ConfiguratorController.SavedStateKeys.UI_TOOLBOX, currentToolbox)
        data.put(ConfiguratorController.SavedStateKeys.UI_POIC_ENABLED, poicEnabled)
        data.put(ConfiguratorController.SavedStateKeys.UI_POII_ENABLED, poiiEnabled)
    }

    /**
     * Always keeps the same page on tabs, which allows the POI unfocus command at the end of
     * displayToolbox.
     */
    override fun showToolbox(toolbox: Toolbox) {
        controllerOp<AppComponent> { controller ->
            displayToolbox(
                controller,
                toolbox, /*isKeepingSamePageOnTabs=*/
                true
            )
        }
    }

    fun hideAllToolboxesUi() {
        controllerUIOp<AppComponent> { controller ->
            for (button in controller.uiListeners.captureButtonListeners) {
                button!!.hideAllToolboxes()
            }
        }
    }

    /**
     * Closes the current toolbox, records the new one, updates fullscreen and opens its content,
     * always in that order. Because the fullscreen update runs between close and open, it sees the
     * new toolbox's isFullscreen flag. Requires the controller's capture button listeners to be
     * loaded, and otherwise only parks the request.
     */
    private fun displayToolbox(
        controller: AppComponent,
        toolbox: Toolbox,
        isKeepingSamePageOnTabs: Boolean
    ) {
        // An empty listener list means the UI is not loaded yet; only the latest request is kept
        // for applyPendingToolboxChange.
        if (controller.uiListeners.captureButtonListeners.isEmpty()) {
            // UI has not been loaded yet. Wait for the UI to be loaded.
            pendingToolboxChange = Pair(toolbox, isKeepingSamePageOnTabs)
            return
        }

        // Close current box.
        val previous: Toolbox = currentToolbox
        // True when the same toolbox is requested again, for example switching tabs inside
        // CONFIGURATION.
        val keepPage: Boolean = toolbox === currentToolbox
        var willFullscreen: Boolean

        // Only a request for NO_TOOLBOX while none is open leaves willFullscreen false, and that
        // blocks the POI unfocus at the end.
        if (toolbox === currentToolbox && toolbox === Toolbox.NO_TOOLBOX) {
            // Nothing to hide.
            willFullscreen = false
        } else {
            when (currentToolbox) {
                ConfiguratorUi.Toolbox.CATALOG -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.hideCatalog()
                    }
                    showTopBanner(controller)
                }

                ConfiguratorUi.Toolbox.CATALOG_REPLACE -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.hideReplacementCatalog()
                    }
                    showTopBanner(controller)
                }

                ConfiguratorUi.Toolbox.CONFIGURATION -> {
                    // Do not unload if we are actually just changing tabs.
                    if (!keepPage || currentConfigTarget?.keepSameView != true) {
                        for (button in controller.uiListeners.captureButtonListeners) {
                            button!!.hideConfiguration()
                        }
                        showTopBanner(controller)
                    }
                }

                ConfiguratorUi.Toolbox.DATASHEET -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.hideDatasheet()
                    }
                    showTopBanner(controller)
                }

                ConfiguratorUi.Toolbox.RECAP_CART -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.setRecapStyle(CaptureButton.RecapStyle.CART)
                    }
                    showTopBanner(controller)
                }

                ConfiguratorUi.Toolbox.RECAP_DIRECT_SEND -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.setRecapStyle(CaptureButton.RecapStyle.DIRECT_SEND)
                    }
                    showTopBanner(controller)
                }

                ConfiguratorUi.Toolbox.RECAP_ONLY -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.setRecapStyle(CaptureButton.RecapStyle.NONE)
                    }
                    showTopBanner(controller)
                }

                // POII and SCREENSHOTATOR_TOOLS do not hide the banner when they open, so closing
                // them does not show it again.
                ConfiguratorUi.Toolbox.POII -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.hidePoii()
                    }
                }

                ConfiguratorUi.Toolbox.PROJECT_EDITION -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.hideProjectMenu()
                    }
                    showTopBanner(controller)
                }

                ConfiguratorUi.Toolbox.SETTINGS -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.hideSettings()
                    }
                    showTopBanner(controller)
                }

                ConfiguratorUi.Toolbox.SCREENSHOTATOR_TOOLS -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.hideScreenshotatorTools()
                    }
                }

                ConfiguratorUi.Toolbox.SHADE_CATEGORY_CHOOSER -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.hideShadeCategoryChooser()
                    }
                    showTopBanner(controller)
                }

                ConfiguratorUi.Toolbox.NO_TOOLBOX -> {}
                else -> {}
            }
            willFullscreen = true
        }

        // Open new box.
        currentToolbox = toolbox
        // When leaving fullscreen, this runs before the new content opens and may schedule a
        // delayed view toggle.
        updateFullscreenState()
        if (currentToolbox !== Toolbox.NO_TOOLBOX) {
            when (currentToolbox) {
                ConfiguratorUi.Toolbox.CATALOG -> {
                    var collectionHint: Optional<Configuration> = Optional.absent()
                    var categoriesHint: Optional<Category> = Optional.absent()
                    // With hints enabled, the last configuration gives the collection hint if it
                    // has a collection, and the category of its furniture otherwise. With no last
                    // configuration, both hints stay absent.
                    if (ModelConfiguration.enableCatalogOpeningHint) {
                        val lastConfiguration: Optional<Configuration> =
                            controller.stateManager.displayedState.project
                                .lastConfiguration()
                        if (lastConfiguration.isPresent) {
                            if (lastConfiguration.get().hasCollection()) {
                                collectionHint = lastConfiguration
                            }
                            categoriesHint = Optional.fromNullable(
                                DataLayer.instance.categoryData()
                                    .getCategoryOfFurniture(lastConfiguration.get().furniture().id())
                            )
                        }
                    }

                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.showCatalog(collectionHint, categoriesHint)
                    }
                    hideTopBanner(controller)
                }

                ConfiguratorUi.Toolbox.CATALOG_REPLACE -> {
                    val displayedState = ServiceLocator.appComponent().stateManager.displayedState
                    val mode: Optional<Configuration> = displayedState.selectedOrSingle()
                    // The replacement catalog opens only for a displayable selected or single
                    // configuration that has a collection. Otherwise currentToolbox still becomes
                    // CATALOG_REPLACE, but nothing is shown and the banner stays.
                    if (mode.isPresent && mode.get().canBeDisplayed()) {
                        val collection = mode.get().collection()
                        if (collection.isPresent) {
                            for (button in controller.uiListeners.captureButtonListeners) {
                                button!!.showReplacementCatalog(mode.get())
                            }
                            hideTopBanner(controller)
                        }
                    }
                }

                ConfiguratorUi.Toolbox.CONFIGURATION -> {
                    // forwardConfigPoint must have set the target before this toolbox opens.
                    val target = currentConfigTarget!!
                    // Opening CONFIGURATION from another toolbox clears keepSameView, so a later
                    // reopening hides and reloads the content.
                    if (!keepPage) {
                        target.keepSameView = false
                    }

                    val configuration: Optional<Configuration> =
                        ServiceLocator.appComponent().stateManager
                            .displayedState
                            .configurationWithInstanceId(target.configInstanceId)
                    if (configuration.isPresent && configuration.get().canBeDisplayed()) {
                        // Only a target picked in 3D marks a pending POI change here.
                        poiChangePending = isFrom3d
                        for (button in controller.uiListeners.captureButtonListeners) {
                            button!!
                                .showConfigurationTarget(configuration.get(), target)
                        }
                        hideTopBanner(controller)
                    }
                }

                ConfiguratorUi.Toolbox.DATASHEET -> {
                    val datasheetConfiguration: Optional<Configuration> =
                        ServiceLocator.appComponent().stateManager
                            .displayedState.selectedOrSingle()
                    if (datasheetConfiguration.isPresent) {
                        for (button in controller.uiListeners.captureButtonListeners) {
                            button!!
                                .showDatasheet()
                        }
                        hideTopBanner(controller)
                    }
                }

                ConfiguratorUi.Toolbox.RECAP_CART -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.showRecapWithStyle(CaptureButton.RecapStyle.CART)
                    }
                    hideTopBanner(controller)
                }

                ConfiguratorUi.Toolbox.RECAP_DIRECT_SEND -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.showRecapWithStyle(CaptureButton.RecapStyle.DIRECT_SEND)
                    }
                    hideTopBanner(controller)
                }

                ConfiguratorUi.Toolbox.RECAP_ONLY -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.showRecapWithStyle(CaptureButton.RecapStyle.NONE)
                    }
                    hideTopBanner(controller)
                }

                // Opens only when a point of information is set. Opening it always marks a POI
                // change as pending.
                ConfiguratorUi.Toolbox.POII -> {
                    val poi = currentPoi
                    if (poi != null) {
                        poiChangePending = true
                        for (button in controller.uiListeners.captureButtonListeners) {
                            button!!.showPoii(poi)
                        }
                    }
                }

                ConfiguratorUi.Toolbox.PROJECT_EDITION -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.showProjectMenu()
                    }
                    hideTopBanner(controller)
                }

                ConfiguratorUi.Toolbox.SETTINGS -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.showSettings()
                    }
                    hideTopBanner(controller)
                }

                ConfiguratorUi.Toolbox.SCREENSHOTATOR_TOOLS -> {
                    for (button in controller.uiListeners.captureButtonListeners) {
                        button!!.showScreenshotatorTools()
                    }
                }

                ConfiguratorUi.Toolbox.SHADE_CATEGORY_CHOOSER -> {
                    val categoryChooser = currentCategoryChooser
                    if (categoryChooser != null) {
                        for (button in controller.uiListeners.captureButtonListeners) {
                            button!!.showShadeCategoryChooser(categoryChooser)
                        }
                    }
                }

                Toolbox.NO_TOOLBOX -> throw NotImplementedError("An operation is not implemented.")
                else -> {}
            }
            willFullscreen = true
        }

        // Requires a page kept on tabs, an actual toolbox change and a pending POI change. Leaving
        // CONFIGURATION or POII then queues CmdPOIUnfocus, if MaterialUtils is initialized. For
        // example, showToolbox(NO_TOOLBOX) while POII is open queues the unfocus, but the
        // keepSamePageOnTabs false path of closeToolboxes leaves the flag pending.
        if (isKeepingSamePageOnTabs && willFullscreen && poiChangePending) {
            when (previous) {
                Toolbox.CONFIGURATION, Toolbox.POII -> {
                    if (MaterialUtils.isInitialized()) {
                        val commands = CommandFactory.getInstance()
                        commands.queue.enqueue(CmdPOIUnfocus(commands.manager))
                    }
                }
                else -> {}
            }
            // Cleared even when no command was queued, for example when leaving CATALOG.
            poiChangePending = false
        }
    }

    /**
     * Updates the flag, enqueues a multiselection command carrying the new value with
     * ErrorReporter as its error handler, then resets every capture button on the views.
     */
    private fun setMultiselection(appComponent: AppComponent, enabled: Boolean) {
        setMultiselectionEnabled(enabled)
        val enable = multiselectionEnabled
        val commands = CommandFactory.getInstance()
        val cmd = CmdMultiSelection(commands.manager)
        cmd.enabled = enable
        cmd.onSuccess = null
        cmd.onError = ErrorReporter
        commands.queue.enqueue(cmd)

        appComponent.runOnViews(ResetViewsAction(appComponent))
    }

    /**
     * Turning multiselection on needs enableMultiSelection in ModelConfiguration, but an enabled
     * state can always be turned off. For example, with the feature disabled and multiselection
     * true, a toggle sets it to false.
     */
    fun toggleMultiselection() {
        controllerOp<AppComponent> { controller ->
            if (ModelConfiguration.enableMultiSelection || multiselectionEnabled) {
                setMultiselection(controller, !multiselectionEnabled)
            }
        }
    }

    override fun reset() {
        controllerUIOp<AppComponent> { controller ->
            for (button in controller.uiListeners.captureButtonListeners) {
                button!!.reset()
            }
        }
    }

    /**
     * For CONFIGURATION or SHADE_CATEGORY_CHOOSER, the accessory listeners are cleared first. The
     * toolbox then closes if configuration events are set to close toolboxes.
     */
    fun onProjectChanged() {
        controllerOp<AppComponent> { controller ->
            if (isNonClosing(currentToolbox)) {
                for (listener in controller.uiListeners.accessoryListeners) {
                    listener!!.clearAccessories()
                }
            }

            closeToolboxOnConfigurationEvent()
        }
    }

    /** The banner hides in AR mode: a change of the 3D mode refreshes it. */
    override fun on3DmodeChanged() {
        // The AR flag must be updated before updateBanner, which uses it to choose HIDDEN over
        // ENABLED.
        controllerOp<AppComponent> { controller ->
            arModeActive = controller.stateManager.mode3d === Mode3d.AR
            Unit
        }
        updateBanner(false)
    }

    override fun on3DmodeDisplayed() {
        refreshToolboxes()
    }

    /** Hides the 3D view behind a fullscreen toolbox, shows it again when none is. */
    private class ViewToggleAction(private val presenter: ConfiguratorUiPresenter) : (AppComponent) -> Unit {
        /**
         * set3dState receives false while a toolbox is fullscreen, and true otherwise.
         */
        override fun invoke(controller: AppComponent) {
            for (button in controller.uiListeners.captureButtonListeners) {
                button.set3dState(!presenter.fullscreenToolbox)
            }
        }
    }

    /** Hands the banner state and its recap (null for none) to the capture buttons. */
    private class TopBannerRecapAction(
        private val presenter: ConfiguratorUiPresenter,
        private val recap: TopBannerRecap?
    ) : (AppComponent) -> Unit {
        /**
         * The banner state is read when this action runs, not when it was created in updateBanner.
         */
        override fun invoke(controller: AppComponent) {
            for (button in controller.uiListeners.captureButtonListeners) {
                button.bannerContentChanged(presenter.topBannerState, true, recap)
            }
        }
    }

    /** Resets the capture buttons after the multiselection changed. */
    private class ResetViewsAction(private val controller: AppComponent) : () -> Unit {
        override fun invoke() {
            for (button in controller.uiListeners.captureButtonListeners) {
                button.reset()
            }
        }
    }

    /** The POI classic could not be turned on: the error is reported and the mode goes back off. */
    private class ConfigUpdateFailureHandler(private val presenter: ConfiguratorUiPresenter) : MaterialUtils.ErrorListener {
        /**
         * Passing false for triggerCommand turns the mode off even if MaterialUtils is not
         * initialized, and posts no further event.
         */
        override fun onError(e: Exception) {
            ErrorReporter.onError(e)
            presenter.setPoicEnabled(false, false)
        }
    }

    /** The POI info could not be turned on: the error is reported and the mode goes back off. */
    private class ConfigUpdateFailureCallback(private val presenter: ConfiguratorUiPresenter) : MaterialUtils.ErrorListener {
        /**
         * Passing false for triggerCommand reverts the flag without posting another timed event;
         * the equality guard in setPoiiEnabled makes a repeat call harmless.
         */
        override fun onError(e: Exception) {
            ErrorReporter.onError(e)
            presenter.setPoiiEnabled(false, false)
        }
    }

    /** Counts, for the banner's shade category chooser, the shades of the category that fit the shade's place. */
    private object ShadeAssignAction : (ShadeCategory, Shade) -> Unit {
        override fun invoke(category: ShadeCategory, shade: Shade) {
            (DataLayer.instance.dataFor(DataLayer.DataLayerType.SHADE_CATEGORIES) as ShadeCategoryData).fillContentSize(category, shade)
        }
    }

    companion object {
        /**
         * Only these toolboxes close on configuration and project events through
         * closeToolboxOnConfigurationEvent, and only they clear the accessory listeners in
         * onProjectChanged.
         */
        private val nonClosingToolboxes: List<Toolbox> = listOf(
            ConfiguratorUi.Toolbox.CONFIGURATION,
            ConfiguratorUi.Toolbox.SHADE_CATEGORY_CHOOSER
        )

        fun isNonClosing(toolbox: Toolbox): Boolean {
            return nonClosingToolboxes.contains(toolbox)
        }
    }
}
