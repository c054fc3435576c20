/*
 * Builds and runs the configurator core. Construction creates the state manager, the listener
 * registry and the extensions, binds each extension to the core, and registers both the core and a
 * ProjectControllerImpl working on it with ServiceLocator. The configurator screen then drives it
 * through bind, onStart, onEngineStarted, onResume, onStop, unbind and destroy. While the screen
 * is started, engine signals are followed under the Subscriptions keys and delivered on the UI
 * thread. Every state change goes through loadState to the model, UI updates reach the main thread
 * through runOnViews, and small inner classes expose parts of the state.
 */
package app.catalog.categories

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.analytics.ServiceLocator
import catalog.logs.CameraError
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import app.cache.RxUtils
import app.cache.SubscriptionRegistry
import app.cart.configurator.ConfiguratorUi
import app.cart.configurator.ConfiguratorUiPresenter
import app.configurator.actions.ConfiguratorModel
import app.configurator.actions.ModelsAndPartsReloader
import app.configurator.android.ConfiguratorController as AndroidConfiguratorController
import app.configurator.actions.Dialogs
import app.configurator.actions.TopBanner
import app.configurator.actions.ListenerRegistry
import app.configurator.actions.UserContextManager
import app.capture.CaptureResult
import app.command.CommandFactory
import app.fields.switches.BaseController
import app.settings.ApiComponent
import app.furniture.projects.ProjectControllerImpl
import app.command.MaterialUtils
import app.command.edit.ContrastCommand
import app.command.edit.LuminosityCommand
import app.command.edit.SaturationCommand
import app.configurator.capture.CaptureDraftHolder
import app.configurator.capture.ConfiguratorCaptures
import app.configurator.capture.ConfiguratorCapturesImpl
import app.configurator.controllers.configurator.SaveCallback
import app.configurator.controllers.configurator.WhitePageCaptureHandler
import app.configurator.controllers.configurator.managers.StateController
import app.configurator.state.ConfiguratorStateManager
import app.configurator.state.ProjectState
import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import ui.listeners.DrawingListener
import ui.listeners.SubmenuActions
import ui.listeners.ConfiguratorInputsListener
import app.preferences2.AppPreferences
import java.io.File
import app.configurator.capture.ConfiguratorWhitePageImpl
import app.function.Action
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.environments.drafts.WhitePageDraft
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.server.BasePart
import io.reactivex.Completable
import app.cache.CaptureHelper
import app.camera.trackball.OrbitCameraController
import app.command.edit.CmdSetTool
import app.render.overlay.BasePresenter
import dimension.TextStyle
import io.reactivex.Single
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.targets.ConfigurableTarget
import app.project.load.PartAddRequest
import app.project.load.PartRemoveRequest
import com.talrerel.osmose.core.model.objects.server.Accessory
import io.reactivex.SingleEmitter
import io.reactivex.disposables.Disposable
import java.io.Serializable
import java.util.Collections
import java.util.function.Supplier
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The configurator's core. It holds the state manager (what is displayed and what is being
 * loaded), the UI listeners that the screens register, the user context, and the extensions that
 * do the work on its behalf (model loading, dialogs, UI presenter, helper, captures, scripts,
 * screenshots). It registers itself as a service when created, so screens reach it through
 * [ServiceLocator].
 */
class AppComponent(private val context: Context) : ConfiguratorController, ConfiguratorStateManager.ConfiguratorStateListener,
    ConfiguratorInputsListener {
    /**
     * The state manager gets the core as its listener while the core is still being built. Its
     * callbacks land in the ConfiguratorStateListener overrides below.
     */
    val stateManager = ConfiguratorStateManager(this)
    val uiListeners = ListenerRegistry()
    val userContextManager = UserContextManager()

    val configuratorModel = ConfiguratorModel()
    val dialogs = Dialogs()
    val uiPresenter = ConfiguratorUiPresenter()
    val configuratorHelper: ConfiguratorHelper = ConfiguratorHelperImpl(ConfiguratorHelperPreloadImpl())
    private val capturesImpl = ConfiguratorCapturesImpl()
    val captures: ConfiguratorCaptures
        get() = capturesImpl
    val scripts = ConfiguratorScripts()
    val screenshots = ScreenshotController()

    /**
     * A copy-on-write list, so attach and removeExtension may change it while init or destroy loop
     * over it; a loop sees the list as it was when the loop began. The order here is the order in
     * which extensions are bound.
     */
    private val extensions: MutableList<ConfiguratorControllerExtension> = CopyOnWriteArrayList(listOf(
        configuratorModel,
        dialogs,
        uiPresenter,
        configuratorHelper as ConfiguratorControllerExtension,
        capturesImpl,
        scripts,
        screenshots,
    ))

    /** Set while a capture effect is being processed, so a second run is not started over it. */
    val processingFlag = ProcessingFlag()

    /** The loading indicator, under both names its callers use. */
    val progressBar = LoadingIndicator()
    val loading: LoadingIndicator
        get() = progressBar

    val uiLock = UiLock()
    val tutorial = Tutorial()
    val captureController = CaptureTracker()
    val modeHolder = ModeHolder()
    val stateHolder = StateHolder()
    val bookmarkNotifier = BookmarkNotifier()
    val listenerHandler = ListenerHandler()
    val operationTracker = OperationTracker()
    val navigation = Navigation()
    val captureDisplay = CaptureDisplay()

    /** The configurator's top banner. */
    val display = TopBanner()

    /** The core itself, as the configurator screen's help reaches it. */
    val configuratorController: AppComponent
        get() = this

    /** The subscriptions of the core's own jobs, disposed of when it goes away. */
    val subscriptionRegistry = SubscriptionRegistry()

    /** The last screenshot taken, while its file exists. */
    val screenshotStore: Supplier<Optional<File>> = Supplier { screenshots.fileIfValid() }

    /** True between [onStart] and [onStop]. */
    var started = false
        private set

    /** Whether the configurator screen is started, as the openers ask it. */
    val isStarted: Boolean
        get() = started

    /** True between [bind] and [unbind]. */
    var enabled = false
        private set

    /** The 3D view as the model loading drives it: its loading dialog, POIC and the part unloading. */
    val view = ModelView()

    /** The model loading subscriptions, one per key: a new one replaces the one under its key. */
    val analytics = ModelSubscriptions()

    /** The same subscriptions, as the reloader drops them. */
    val modelStates: ModelSubscriptions
        get() = analytics

    /** The configurator's main and secondary menus. */
    val menus = Menus()

    /** What the running script changes in the model loading. */
    val modelHelper = ModelHelper()

    /** The white page draft of the displayed environment. */
    val drafts = Drafts()

    /** The 3D mode, as the visualization reads it. */
    val modeState: ModeHolder
        get() = modeHolder

    /** Picks the 3D mode the configurator screen opens in. */
    val mode3dSelector = Mode3dSelector()

    /** The state waiting for the configurator screen to start, with the 3D mode it asks for. */
    var pendingMode3d: Pair<ProjectState, Mode3d>? = null
        private set

    /** Where the camera screens hand their pictures to. */
    val inputMultiplexer = InputMultiplexer()

    /** Frees the UI before a project dialog's answer is handled. */
    val configurators = Configurators()

    /** The chooser section the user opened last. */
    val sectionTracker = SectionTracker()

    /** Takes the clicks on the items of a configuration view. */
    val configurationItemListener = ConfigurationItemListener()

    /** The 3D mode displayed, as the openers ask what it shows. */
    val controllerExtension = ModeExtension()

    /** Takes a project the user just created into the displayed state. */
    val configuratorExtension = ProjectSelection()

    /**
     * Posts blocks to the main thread's queue for runOnViews.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One thread runs the loader blocks in submission order, one at a time. destroy shuts it down;
     * after that checkState throws and runOnLoader is refused with a RejectedExecutionException.
     */
    private val loader: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Kotlin runs this block in textual order with the property initializers. The properties
     * declared below it, such as session, stateToShow, saveCallback, stateController and
     * whitePageHandler, are not yet set while the extensions are bound and the core is registered.
     */
    init {
        for (extension in extensions) {
            extension.bindWithController(this)
        }
        // The core is registered before its construction finishes, so a service lookup can reach
        // it from this point on.
        ServiceLocator.register(this)
        // The project service (create, save, copy, capture saving) works on this core.
        ServiceLocator.register(ProjectControllerImpl(this, BaseController.ControllerPlacement.VISUALIZATION))
    }

    // region Shortcuts into the state
    /** The state manager, under the name the tools read the 3D mode through. */
    val state: ConfiguratorStateManager
        get() = stateManager

    /** What is displayed now. */
    val displayedState: ProjectState
        get() = stateManager.displayedState

    /** What is displayed now, untyped for the callers that keep it aside. */
    fun currentState(): ProjectState = stateManager.displayedState

    /** The UI presenter, as the configurator screen reaches it. */
    val presenter: ConfiguratorUiPresenter
        get() = uiPresenter

    val configuratorPresenter: ConfiguratorUiPresenter
        get() = uiPresenter

    /** The screenshots extension, as the project sender reaches it. */
    val screenshotManager: ScreenshotController
        get() = screenshots

    /** The UI listeners, as the project sender reaches them. */
    val listeners: ListenerRegistry
        get() = uiListeners

    /** The helper that feeds the choosers. */
    val chooserProvider: ConfiguratorHelper
        get() = configuratorHelper
    // endregion

    // region Extensions
    /** Binds the extension to this core, which then resets it when it goes away. */
    fun attach(extension: ConfiguratorControllerExtension) {
        // The contains check keeps an extension from being listed twice, but binding runs on every
        // call, so attaching the same extension again binds it again.
        if (!extensions.contains(extension)) {
            extensions.add(extension)
        }
        extension.bindWithController(this)
    }

    /** Unbinds the extension from this core. */
    fun removeExtension(extension: ConfiguratorControllerExtension) {
        // reset runs even when the extension was not in the list.
        extensions.remove(extension)
        extension.reset()
    }
    // endregion

    // region Listeners
    /** Registers the object under each listener type it implements. */
    fun inject(listener: Any) {
        // The registry receives the core along with the listener.
        uiListeners.registerListener(this, listener)
    }

    /**
     * register and addListener are other names for inject. remove, release and removeListener are
     * other names for unregister.
     */
    fun register(listener: Any) {
        inject(listener)
    }

    /** Removes the object from every listener type. */
    fun unregister(listener: Any?) {
        uiListeners.unregisterListener(listener)
    }

    fun remove(listener: Any?) {
        unregister(listener)
    }

    fun release(listener: Any?) {
        unregister(listener)
    }

    fun addListener(listener: Any) {
        inject(listener)
    }

    fun removeListener(listener: Any?) {
        unregister(listener)
    }

    /** Closes each dialog of the configurator once. */
    fun closeDialogs() {
        dialogs.closeDialogs()
    }

    /** Shows the processing dialog, with a cancel button when asked. */
    fun displayProcessingDialog(canBeCanceled: Boolean) {
        dialogs.displayProcessingDialog(canBeCanceled)
    }

    /** Registers the configurator's UI presenter with the listeners it implements. */
    fun attachUi(ui: ConfiguratorUi) {
        inject(ui)
    }

    /** The submenus that take the AR, tutorial and context events. */
    val submenuActions: Iterable<SubmenuActions>
        get() = uiListeners.submenuListeners

    /**
     * A user input of the configurator's buttons (ServiceLocator.inputListener()), handed to the
     * photo editing and to the screens that take them.
     */
    override fun onInput(input: ConfiguratorInputsListener.Inputs?) = runOnViews {
        // The whole body runs on the main thread. A null input is not handed to the captures and
        // matches no button below, but every input listener still receives it.
        if (input != null) {
            // The photo editing sees each input first, before the toolbox toggles and the
            // registered listeners.
            capturesImpl.onInput(input)
        }
        // The project buttons: the furniture shown is saved as a new project through the creation
        // dialog; the project shown opens its project menu. The cart button opens the recap of the
        // configurations with its add-to-cart button. The POIC button shows or hides the points of
        // configuration of the furniture in 3D.
        when (input) {
            ConfiguratorInputsListener.Inputs.PROJECT_CREATE -> uiListeners.captureButtonListeners.forEach { it.showProjectCreationDialog() }
            ConfiguratorInputsListener.Inputs.PROJECT_EDIT -> uiPresenter.toggleToolbox(ConfiguratorUi.Toolbox.PROJECT_EDITION)
            ConfiguratorInputsListener.Inputs.CART -> uiPresenter.toggleToolbox(ConfiguratorUi.Toolbox.RECAP_CART)
            ConfiguratorInputsListener.Inputs.POIC -> uiPresenter.togglePoic()
            ConfiguratorInputsListener.Inputs.THEMES -> uiPresenter.showThemes()
            else -> {}
        }
        // Input listeners hear every input last, including the buttons handled above.
        for (listener in uiListeners.inputListeners) {
            listener.onInput(input)
        }
    }
    // endregion

    // region Loading
    /** Asks the model to display the state. */
    fun loadState(state: ProjectState) {
        // Every load started in this class goes through here to the model.
        configuratorModel.setState(state)
    }

    /** Displays the project in a clean load of the current mode. */
    fun setProject(project: Project) {
        // A fresh state receives the project through copyIn, and the load mode asks for a clean
        // load that keeps the transformations.
        val state = ProjectState()
        project.copyIn(state.project)
        state.loadMode = ProjectState.LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        loadState(state)
    }

    /** Opens the project in the configurator, as [setProject]. */
    fun openProject(project: Project) {
        setProject(project)
    }

    /**
     * Shows the state in its 3D mode: at once when the configurator screen is started; otherwise
     * the screen is opened and the state is loaded when it starts.
     */
    fun showConfigurator(mode3d: Mode3d?, state: ProjectState, onShown: (() -> Unit)?) {
        // A mode given here overrides the state's preferred mode before either branch runs.
        if (mode3d != null) {
            state.preferred3dMode = Optional.of(mode3d)
        }
        // started is true between onStart and onStop, and only then is the state loaded right
        // away.
        if (started) {
            loadState(state)
        } else {
            // The state waits in stateToShow, and onStart loads it and clears it together with
            // pendingMode3d. A second call before the start replaces the waiting state.
            stateToShow = state
            // The mode recorded is the one given, else the state's preferred mode, else the state
            // manager's current mode. With mode3d null and no preferred mode, the current mode is
            // used.
            pendingMode3d = Pair(state, mode3d ?: state.preferred3dMode.or(stateManager.mode3d))
            AndroidConfiguratorController.getInstance().launchConfigurator()
        }
        // onShown is invoked in both branches, right after the load or the screen launch has been
        // requested.
        onShown?.invoke()
    }

    /** The state that waits for the configurator screen to start. */
    private var stateToShow: ProjectState? = null
    // endregion

    /** Changes the 3D mode and lets the user context react to it. */
    fun setMode(mode3d: Mode3d) {
        // The state manager changes first, then the user context hears of the mode, and then the
        // captures are told that a capture mode started.
        stateManager.setMode(mode3d)
        userContextManager.changeMode3d(mode3d, false)
        capturesImpl.onCaptureModeStarted()
    }

    /**
     * Another name for setMode.
     */
    fun changeMode3d(mode3d: Mode3d) {
        setMode(mode3d)
    }

    /**
     * Switches the 3D view to the capture tool, seen from the camera (the current one when null)
     * with the dimension style given; the picture comes back through the screenshot results that
     * the listener follows.
     */
    fun takeCapture(camera: OrbitCameraController.CameraSettings?, listener: PlacementListener, style: TextStyle?) {
        // Before the engine's materials are set up, the call returns without queuing any tool
        // change.
        if (!MaterialUtils.isInitialized()) return
        // The tool change is queued on the engine's command queue rather than applied during this
        // call.
        val factory = CommandFactory.instance
        val command = CmdSetTool(factory.manager)
        command.setTool(BasePresenter.State(null, camera, true, style))
        factory.queue.enqueue(command)
    }

    /**
     * Names the screenshot just taken before it is saved: its request and, for a script's automatic
     * screenshot, the configuration shot with its structure, the script's folder, naming and camera
     * key, as the script names the screenshots it expects.
     */
    fun showScreenshotPreview(info: CaptureHelper.ScreenshotInfo) {
        // Without a pending screenshot request the info is left as it is.
        val request = screenshots.request ?: return
        info.typeInfo = request
        if (request.type.isAutomatic) {
            // The script's current configuration comes first, then the first basic configuration
            // of the displayed project. With neither, the configuration fields of the info stay
            // untouched, while naming, folder and suffix are still set.
            val configuration = scripts.currentConfiguration
                ?: stateManager.displayedState.project.basicConfigurations().firstOrNull()
            if (configuration != null) {
                info.displayedConfiguration = configuration
                info.baseConfiguration = ConfiguratorScripts.structureOf(configuration)
            }
            info.naming = scripts.currentScreenshotNaming()
            info.outputFolder = scripts.currentOutputFolder()
            info.suffix = scripts.currentCameraKey
        }
    }

    // region Chooser items, as the configurator helper hands them over
    /**
     * Loads a chooser item into the configuration: a part goes in at its targets, the parts of
     * [targetIds] excepted from the replacement and the [keptInstances] taken along; a theme
     * replaces the configuration's theme. With [applyEverywhere] set, a shade goes as well on the
     * other displayed configurations of the same furniture.
     */
    fun loadItem(
        configInstanceId: Long,
        item: PartChooserItem,
        targetIds: List<Long>,
        keptInstances: List<PartInstance>,
        applyEverywhere: Boolean?
    ) {
        // A theme item replaces the dressing theme and never touches targets, kept instances or
        // other configurations.
        when (item.type()) {
            PartChooserItem.PartChooserItemType.THEME_ITEM ->
                configuratorModel.reloadDressingTheme(configInstanceId, item, null)
            else -> {
                addItem(configInstanceId, item, targetIds, keptInstances)
                // applyEverywhere is nullable: only true spreads the item, null counts as false,
                // and only shades are spread.
                if (applyEverywhere == true && item.part().partType() == ModelType.shade) {
                    // The configuration is looked up in the displayed project. When it is missing,
                    // the item goes into the given configuration only.
                    val configuration = stateManager.displayedState.project.getConfiguration(configInstanceId, true)
                    if (configuration.isPresent) {
                        val furnitureId = configuration.get().furniture()?.id()
                        for (other in stateManager.displayedState.project.allConfigurations()) {
                            // Other configurations qualify by furniture id, skipping the one just
                            // loaded, and each one gets the same targets and kept instances.
                            if (other.instanceId() != configInstanceId && other.furniture()?.id() == furnitureId) {
                                addItem(other.instanceId(), item, targetIds, keptInstances)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each add is a new request on this core for the configuration, carrying both the part and the
     * chooser item it came from.
     */
    private fun addItem(configInstanceId: Long, item: PartChooserItem, targetIds: List<Long>, keptInstances: List<PartInstance>) {
        val request = PartAddRequest(this, configInstanceId)
        request.setPart(item.part())
        request.setPartChooserItem(item)
        configuratorModel.addPart(request, targetIds, keptInstances)
    }

    /** Removes the accessory selected in the configurator, if any. */
    fun unloadItem() {
        // Returns when no accessory is selected or the selected one is no longer found. The
        // selection's first value is passed on as the configuration instance id.
        val selection = stateManager.displayedState.selectedAccessoryInfo ?: return
        val accessory = stateManager.getSelectedAccessory(selection) ?: return
        updateAccessory(selection.first, accessory, false)
    }

    /** The item chosen again: an accessory gets selected in its configuration. */
    fun onItemReSelected(item: PartChooserItem) {
        // Only part items can be reselected, and only accessories among them. The accessory is
        // selected without opening the toolbox.
        if (item.type() != PartChooserItem.PartChooserItemType.PART_ITEM) return
        val part = item.part()
        if (part is Accessory) {
            selectAccessory(part, false, false)
        }
    }

    /**
     * Puts the next shade of the section (the previous one when [decrement] is set) on the
     * section's location; the first one (the last one) when none of the section's shades is on it.
     */
    fun rotateShade(sectionData: ConfiguratorHelper.ChooserSectionData, configInstanceId: Long, decrement: Boolean, applyEverywhere: Boolean?) {
        // A section without items is left alone.
        val items = sectionData.items.toList()
        if (items.isEmpty()) return
        val instance = sectionData.section.orNull()?.instances?.firstOrNull()
        // The shade at the section's first location is looked up with loadings under way counted.
        // A section with no instance has no current shade.
        val current = if (instance != null) session.findPart(configInstanceId, instance, ModelType.shade, true) else Optional.absent()
        // The match is by part id, and theme items are skipped.
        val index = if (current.isPresent) items.indexOfFirst { it.type() == PartChooserItem.PartChooserItemType.PART_ITEM && it.part().id() == current.get().id() } else -1
        // For 4 items, no current shade gives 0, or 3 when decrementing. Index 3 moves on to 0,
        // and index 0 with decrement wraps to 3 through (0 - 1 + 4) % 4.
        val next = when {
            index < 0 -> if (decrement) items.size - 1 else 0
            decrement -> (index - 1 + items.size) % items.size
            else -> (index + 1) % items.size
        }
        // The next shade goes through loadItem with no excepted targets and no kept instances, so
        // applyEverywhere works here as it does for a chosen item.
        loadItem(configInstanceId, items[next], emptyList(), emptyList(), applyEverywhere)
    }

    /** The overridable targets of the configuration, which the user may configure. */
    fun configurableTargets(configInstanceId: Long): Single<List<ConfigurableTarget<*>>> = Single.fromCallable {
        // The lookup runs when the Single is subscribed to, on the subscriber's thread, against
        // the project displayed at that moment.
        val configuration = stateManager.displayedState.project.getConfiguration(configInstanceId, true)
        // require throws IllegalArgumentException for an unknown instance id. fromCallable
        // delivers it as the Single's error rather than throwing it to the caller.
        require(configuration.isPresent) { "No configuration $configInstanceId in the displayed project" }
        ConfigurableTarget.extractConfigurableTargets(configuration.get(), true)
    }

    /** The displayed configurations and the part searches, as the configurator helper reads them. */
    val session = Session()

    /**
     * Reads through to the state manager on each call.
     */
    inner class Session {
        val configurations = Configurations()

        /** The shade search of the loading info, kept across the chooser's pages. */
        fun shadeSearch(partLoadingInfo: ConfiguratorHelper.PartLoadingInfo): ShadeSearch = stateManager.getShadeSearch(partLoadingInfo)

        /** The part of the type at the location, counting the loadings under way. */
        fun findPart(configInstanceId: Long, instance: PartInstance, partType: ModelType, allowCacheEvents: Boolean): Optional<BasePart<*>> =
            stateManager.findPartAtLocation(configInstanceId, instance, partType, allowCacheEvents)
    }

    inner class Configurations {
        /**
         * Both read the displayed state at call time, so a load that finishes in between changes
         * what they return.
         */
        fun all(): List<Configuration> = stateManager.displayedState.project.allConfigurations()

        fun find(instanceId: Long): Optional<Configuration> = stateManager.displayedState.configurationWithInstanceId(instanceId)
    }
    // endregion

    /** Drops the model and part loadings of the component, its loading progress and its pending state. */
    fun reload(component: AppComponent) {
        ModelsAndPartsReloader(component)
    }

    /**
     * Selects the accessory in its configuration; when asked, and when it was not selected before,
     * the configuration toolbox opens on it (with its shades).
     */
    fun selectAccessory(accessory: Accessory, alreadySelected: Boolean, openShadeChooser: Boolean) {
        // An accessory with no configuration is ignored.
        val configuration = accessory.configuration() ?: return
        // The selection is stored as the configuration instance id and the accessory's
        // relationship id.
        stateManager.setSelectedAccessory(configuration.instanceId(), accessory.relationship().id())
        // The toolbox opens on the main thread, only when asked and when the accessory was not
        // already selected.
        if (openShadeChooser && !alreadySelected) {
            runOnViews { uiPresenter.showToolbox(ConfiguratorUi.Toolbox.CONFIGURATION) }
        }
    }

    /** Adds the accessory to the configuration, or removes it from it. */
    fun updateAccessory(configInstanceId: Long, accessory: Accessory, add: Boolean) {
        if (add) {
            val request = PartAddRequest(this, configInstanceId)
            request.setPart(accessory)
            // An added accessory has no excepted targets and no kept instances.
            configuratorModel.addPart(request, emptyList(), emptyList())
        } else {
            val request = PartRemoveRequest(this, configInstanceId)
            request.part = accessory
            // The removal names the accessory by its relationship id.
            request.setIds(listOf(accessory.relationship().id()))
            configuratorModel.removePart(request, false)
        }
    }

    /**
     * Shows the configurations again in the displayed project (a hidden room configuration, or the
     * ones a failed replacement had taken out): they are added to it in an additive load.
     */
    fun setFlagN(configurations: List<Configuration>) {
        val state = ProjectState()
        // The added state carries the displayed environment, which the load keeps.
        stateManager.displayedState.project.environment().copyIn(state.project.environment())
        state.project.addConfigurations(configurations)
        // The configurations go into the new state as given, and ADD_CONFIGURATIONS asks the model
        // to add them to the project shown.
        state.loadMode = ProjectState.LoadMode.ADD_CONFIGURATIONS
        loadState(state)
    }

    /** The step-by-step help was seen to its end: the first-load tutorial is over. */
    fun onHelpFinished() {
        userContextManager.consumeFirstLoad()
    }

    /** Reports an error of the configurator to the user. */
    fun handleError(throwable: Throwable) {
        // Errors are reported as a SplashScreenEvent, and this method does nothing else with them.
        CameraError.SplashScreenEvent(throwable).report()
    }
    // endregion

    // region Image settings, stored in the preferences and applied by the engine
    fun applyLuminosity() {
        // Each value is read from the preferences at call time and set on a command queued for the
        // engine. A changed preference takes effect only on the next call.
        val factory = CommandFactory.instance
        val command = LuminosityCommand(factory.manager)
        command.luminosity = AppPreferences.getFloatAppParameter(context, AppPreferences.LUMINOSITY_VALUE)
        factory.queue.enqueue(command)
    }

    fun applyContrast() {
        val factory = CommandFactory.instance
        val command = ContrastCommand(factory.manager)
        command.contrast = AppPreferences.getFloatAppParameter(context, AppPreferences.CONTRAST_VALUE)
        factory.queue.enqueue(command)
    }

    fun applySaturation() {
        val factory = CommandFactory.instance
        val command = SaturationCommand(factory.manager)
        command.saturation = AppPreferences.getFloatAppParameter(context, AppPreferences.SATURATION_VALUE)
        factory.queue.enqueue(command)
    }
    // endregion

    // region Threads
    /** Runs the block on the main thread: at once when already there, otherwise posted. */
    fun runOnViews(block: () -> Unit) {
        // On the main thread the block runs before this call returns. From any other thread it
        // runs later, after the blocks already posted, so its effects are not there when the call
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }

    /** Runs the block on the loader thread, one block after another. */
    fun runOnLoader(block: () -> Unit) {
        // Blocks run one after another on the single loader thread, never on the main thread.
        loader.execute(block)
    }
    // endregion

    // region Life cycle, driven by the configurator screen's controller
    /** Throws when the core is used after it was released. */
    fun checkState() {
        // Only destroy shuts the loader down, so this throws IllegalStateException after destroy
        // and never before it.
        check(!loader.isShutdown) { "The configurator core was released" }
    }

    /**
     * bind and unbind only flip enabled; they start and stop nothing.
     */
    fun bind() {
        enabled = true
    }

    fun onStart() {
        // started and the dialogs' flag are set before the pending state is loaded.
        started = true
        dialogs.isStarted = true
        // The screenshots and the user captures are followed while the screen is started; their
        // signals are the engine's, followed once it runs (see onEngineStarted).
        if (MaterialUtils.isInitialized()) followEngine()
        // The waiting state is cleared before it is loaded, so it is loaded only once, even if the
        // screen starts again.
        stateToShow?.let {
            stateToShow = null
            pendingMode3d = null
            loadState(it)
        }
    }

    /**
     * The 3D view drew its first frame: its engine runs, its screenshot and capture signals are
     * followed, and its 3D mode is loaded (a state that waited for it is displayed).
     */
    fun onEngineStarted() = runOnViews {
        // A first frame drawn while the screen is stopped subscribes nothing; onStart does that
        // later. The end of the 3D mode loading is reported either way.
        if (started && MaterialUtils.isInitialized()) followEngine()
        configuratorModel.onFinishLoading3DMode()
    }

    /**
     * replace disposes whatever was under the key before, so following from both onStart and
     * onEngineStarted leaves one subscription per key.
     */
    private fun followEngine() {
        subscriptionRegistry.replace(Subscriptions.SCREENSHOT_MODE) { screenshots.subscribeToScreenshotMode() }
        subscriptionRegistry.replace(Subscriptions.SCREENSHOT_RESULTS) { screenshots.subscribeToScreenshotResults() }
        subscriptionRegistry.replace(Subscriptions.CAPTURES) { capturesImpl.capturesSubscription() }
        // A point of configuration picked in the 3D view opens the part chooser for it.
        followOnUi(Subscriptions.SELECTION, CommandFactory.instance.manager.arranger.wallPlacer.records, ItemSelectionConsumer(this))
        // A furniture moved in the 3D view (dragged, turned, placed) keeps its new place in its
        // configuration; an accessory turned by its toolbar, in its accessory.
        followOnUi(Subscriptions.POSITIONS, CommandFactory.instance.manager.arranger.history, FurnitureTransformConsumer(this))
        // The accessory tapped in the 3D view is the selected accessory; a furniture tapped, none.
        followOnUi(Subscriptions.ACCESSORY_SELECTION, CommandFactory.instance.manager.poiController.keySignal, RangeConsumer(this))
        // The AR view finder's state (shown, placed) decides what the AR screen asks for.
        followOnUi(Subscriptions.VIEW_FINDER, CommandFactory.instance.manager.arTracker.stateSubject, ViewFinderStatusConsumer(this))
    }

    /** Hands each value of the engine's [source] to [consumer] on the UI thread, under [key]. */
    private fun <T : Any> followOnUi(key: Subscriptions, source: app.reactive.Observable<T>, consumer: io.reactivex.functions.Consumer<T>) {
        // Values move to the UI scheduler before the consumer sees them. An error goes to
        // handleError and, under Rx rules, ends that subscription until followEngine runs again.
        subscriptionRegistry.replace(key) {
            RxUtils.toRxObservable(source)
                .observeOn(ServiceLocator.get<ApiComponent>().uiScheduler())
                .subscribe(consumer) { error -> handleError(error) }
        }
    }

    fun onResume() {
        // Pending toolbox changes are applied when the screen resumes, as in
        // ListenerHandler.start.
        uiPresenter.applyPendingToolboxChange()
    }

    fun onPause() {
    }

    fun onStop() {
        // Every engine subscription is disposed by key. The next onStart or onEngineStarted
        // creates them again.
        started = false
        dialogs.isStarted = false
        for (subscription in Subscriptions.values()) {
            subscriptionRegistry.disposeKey(subscription)
        }
        uiPresenter.onStop()
    }

    fun unbind() {
        enabled = false
    }

    /** Writes the state that the extensions keep across a restart. */
    fun saveState(outState: MutableMap<Enum<*>, Serializable>) {
        // The dialogs and the presenter write their own keys. The screenshot is stored as its path
        // string, and only while its file is valid.
        dialogs.saveState(outState)
        uiPresenter.saveState(outState)
        val screenshot = screenshots.fileIfValid()
        if (screenshot.isPresent) {
            outState[ConfiguratorController.SavedStateKeys.SCREENSHOT_FILE] = screenshot.get().path
        }
    }

    /** Reads back what [saveState] wrote; absent when there is nothing to restore. */
    fun restoreState(savedState: Optional<Map<Enum<*>, Serializable>>) {
        // The screenshots extension gets the whole saved state, in which saveState put the file
        // path under SCREENSHOT_FILE.
        uiPresenter.retrieveState(savedState)
        screenshots.restoreState(savedState)
    }

    /** Unbinds the extensions, drops the listeners and unregisters the core. */
    fun destroy() {
        // Teardown runs in this order: the extensions are reset, the listeners cleared, and the
        // engine and model subscriptions disposed. Then the loader is shut down, with blocks
        // already queued still running, and finally the core leaves the service locator.
        for (extension in extensions) {
            extension.reset()
        }
        uiListeners.clearListeners()
        subscriptionRegistry.disposeAll()
        analytics.disposeAll()
        loader.shutdown()
        ServiceLocator.unregister(this)
    }
    // endregion

    // region ConfiguratorStateListener
    override fun updateConfigurationOptions(
        project: Project,
        projectHasChanged: Boolean,
        addedConfigurations: List<Configuration>,
        changedConfigurations: List<Configuration>,
        removedConfigurations: List<Configuration>,
        isErrorCallback: Boolean,
        isPartialUpdate: Boolean
    ) {
        // Only projectHasChanged is passed on.
        forceNotify(projectHasChanged)
    }

    override fun forceNotify(projectHasChanged: Boolean, force: Boolean) {
        // The presenter is told only when the project changed or the notification is forced, and
        // always on the main thread.
        if (projectHasChanged || force) {
            runOnViews { uiPresenter.onProjectChanged() }
        }
    }

    override fun onConfigurationSelected(configuration: Optional<Configuration>) {
        runOnViews { uiPresenter.onMainConfigurationChanged(configuration) }
    }

    override fun onItemLoadingChanged(progress: ConfiguratorStateManager.ItemLoadingProgress) {
        runOnViews {
            for (listener in uiListeners.accessoryListeners) {
                listener.onAccessoryOption(progress)
            }
        }
    }

    override fun updateSelection() {
        // Whether something is selected is read on the calling thread, before the hop, so
        // listeners get the value as it was at the call.
        val selected = stateManager.displayedState.selectedOrSingle().isPresent
        runOnViews {
            for (listener in uiListeners.selectionListeners) {
                listener.setSelected(selected)
            }
        }
    }

    override fun drawingListeners(): Iterable<DrawingListener> = uiListeners.drawingListeners

    override fun submenuActions(): Iterable<SubmenuActions> = uiListeners.submenuListeners

    /**
     * These return the private objects declared below, which are set once construction has passed
     * them.
     */
    override fun callbackHolder(): SaveCallback<*> = saveCallback

    override fun stateManager(): StateController = stateController

    override fun whitePageCaptureHandler(): WhitePageCaptureHandler = whitePageHandler

    private val saveCallback = object : SaveCallback<Project> {
        // Save errors are only reported; nothing is retried.
        override fun accept(t: Throwable) {
            CameraError.SplashScreenEvent(t).report()
        }
    }

    private val stateController = object : StateController {
        // A state set through the state controller loads like any other, through loadState.
        override fun setState(pendingState: ProjectState) {
            loadState(pendingState)
        }
    }

    private val whitePageHandler = object : WhitePageCaptureHandler {
        override fun update(capture: WhitePageCapture) {
            // The capture is the one displayed: its state is loaded again with the new properties.
            val newState = stateManager.displayedState.copy()
            // A copy of the displayed state is reloaded with the UPDATE_CAPTURE mode.
            newState.loadMode = ProjectState.LoadMode.UPDATE_CAPTURE
            loadState(newState)
        }
    }
    // endregion

    /** The loading indicator: each running job puts its name in, the indicator shows while any is in. */
    inner class LoadingIndicator {
        /**
         * Every job uses one shared key, so the set holds it at most once. Calling start, start,
         * then finish leaves the set empty and hides the indicator.
         */
        val loadingItems: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

        /** Tells the screens whether something is loading. */
        fun refresh() {
            // The empty check runs on the calling thread, and listeners get the result on the main
            // thread.
            val loading = loadingItems.isNotEmpty()
            runOnViews {
                for (listener in uiListeners.baseListeners) {
                    listener.setLoading(loading)
                }
            }
        }

        fun start() {
            loadingItems.add(LOADING)
            refresh()
        }

        fun finish() {
            loadingItems.remove(LOADING)
            refresh()
        }
    }

    /** Counts the holders of the UI lock; dialogs are left as they are while it is held. */
    class UiLock {
        /**
         * Counts holds, and unlock never goes below zero: locking once and unlocking twice gives
         * 0, and a later single lock locks again.
         */
        private val holders = AtomicInteger()

        fun lock() {
            holders.incrementAndGet()
        }

        fun unlock() {
            // updateAndGet applies the floor atomically, so concurrent unlocks cannot push the
            // count negative.
            holders.updateAndGet { if (it > 0) it - 1 else 0 }
        }

        fun isLocked(): Boolean = holders.get() > 0
    }

    /** The first-use tutorial, which the user context opens once the first load has finished. */
    inner class Tutorial {
        /** True while the tutorial is to be shown. */
        fun shouldOpen(): Boolean =
            stateManager.distanceFromMarker == UserContextManager.UserTutorialState.FIRST_LOAD_FINISHED

        /** Closes the tutorial. */
        fun reset() {
            userContextManager.changeUserTutorial(UserContextManager.UserTutorialState.IDLE, false)
        }
    }

    /** Whether a capture or a mask save is under way in the engine. */
    class CaptureTracker {
        /**
         * Volatile makes a change visible to every thread, but begin does not check the flag, so
         * two captures can both begin.
         */
        @Volatile
        var isBusy = false
            private set

        /** A capture has been asked of the engine. */
        fun begin() {
            isBusy = true
        }

        /** The editor's result is being written out. */
        fun flush() {
            // flush marks the tracker busy just as begin does; only clear frees it.
            isBusy = true
        }

        /** The engine is done (or failed): a new capture may start. */
        fun clear() {
            isBusy = false
        }
    }

    inner class ModeHolder {
        /**
         * Reads the state manager's mode at each access and holds no copy.
         */
        val mode: Mode3d
            get() = stateManager.mode3d
    }

    inner class StateHolder {
        /** The state as displayed, which the tools copy before they change it. */
        val originalState: ProjectState
            get() = stateManager.displayedState
    }

    /** Passes bookmark changes on to the configurator's UI. */
    inner class BookmarkNotifier {
        fun notifyChanged(bookmarkedFurnitureIds: List<Long>) {
            runOnViews { uiPresenter.onBookmarkStateChanged(bookmarkedFurnitureIds) }
        }
    }

    /** The subscriptions the core keeps while the configurator screen is started. */
    private enum class Subscriptions {
        /**
         * onStop disposes every value of this enum, so a key added here is disposed with the
         * others.
         */
        SCREENSHOT_MODE,
        SCREENSHOT_RESULTS,
        CAPTURES,
        SELECTION,
        POSITIONS,
        ACCESSORY_SELECTION,
        VIEW_FINDER,
    }

    private companion object {
        /**
         * The single key that LoadingIndicator uses for every job.
         */
        const val LOADING = "Loading"
    }

    /**
     * Started when the first capture button registers, that is once the UI is there: the toolbox
     * change asked for before is shown then.
     */
    inner class ListenerHandler {
        fun start() {
            // Runs on the main thread, like the other presenter calls.
            runOnViews { uiPresenter.applyPendingToolboxChange() }
        }
    }

    /** Counts the engine operations under way (a part removal from 3D, ...). */
    class OperationTracker {
        /**
         * Started and finished in pairs around each 3D part removal in unloadPart. finish never
         * goes below zero.
         */
        private val running = AtomicInteger()

        fun start() {
            running.incrementAndGet()
        }

        fun finish() {
            running.updateAndGet { if (it > 0) it - 1 else 0 }
        }

        fun isRunning(): Boolean = running.get() > 0
    }

    /** The prompts shown before the configurator is left with unsaved work. */
    inner class Navigation {
        /** The furniture shown is in no project yet: asks to create one. */
        fun showSavePrompt() {
            dialogs.displayProjectNeedsCreation()
        }

        /** The project shown has changes that are not saved: asks to save or discard them. */
        fun showDiscardPrompt() {
            dialogs.displayProjectNeedsSaving()
        }
    }

    /**
     * Shows a photo as the 3D view's background, seen from the camera of the capture displayed:
     * the engine takes it as a captured frame.
     */
    inner class CaptureDisplay {
        fun show(photo: Optional<File>) {
            // Nothing is shown without a photo, before the engine is set up, or when the displayed
            // environment has no base capture.
            if (!photo.isPresent || !MaterialUtils.isInitialized()) return
            val capture = stateManager.displayedState.project.environment().currentBaseCapture()
            if (!capture.isPresent) return
            val frame = CaptureResult()
            val camera = capture.get()
            // The frame takes the capture camera's position, direction, up vector and field of
            // view. Its zoom stays 1 and its target stays at the origin.
            frame.position.set(camera.cameraPosition.x, camera.cameraPosition.y, camera.cameraPosition.z)
            frame.direction.set(camera.cameraDirection.x, camera.cameraDirection.y, camera.cameraDirection.z)
            frame.up.set(camera.cameraUp.x, camera.cameraUp.y, camera.cameraUp.z)
            frame.fieldOfView = camera.fov
            // The photo file is decoded into a pixmap on the calling thread. The frame then goes
            // to the engine as a transform event.
            frame.pixmap = Pixmap(FileHandle(photo.get()))
            MaterialUtils.postTransformEvent(null, null, frame)
        }
    }

    /**
     * The 3D view as the model loading drives it: the loading dialog shown while a 3D mode or a
     * state loads (with the action that cancels the load), the POIC, and the removal of parts from
     * the 3D scene.
     */
    inner class ModelView {
        /** Shows the loading dialog of the mode; the cancel action, when given, stops the load. */
        fun setMode(mode3d: Mode3d, cancel: Optional<Action>) {
            dialogs.displayLoadingDialog(mode3d, cancel)
        }

        /** The load is over: the loading dialog closes and the screens hear that the 3D is shown. */
        fun release() {
            // The finished state is set on the dialogs from the calling thread. The drawing
            // listeners hear of it on the main thread.
            dialogs.setLoadingFinished()
            runOnViews {
                for (listener in uiListeners.drawingListeners) {
                    listener.on3DmodeDisplayed()
                }
            }
        }

        /** The load failed: every loading dialog closes, the AR help too. */
        fun abortLoading() {
            dialogs.closeDialog(Dialogs.DialogType.LOADING_WITH_AR_HELP)
            dialogs.closeDialog(Dialogs.DialogType.LOADING)
        }

        /** Turns the POIC on in the engine for the selected (or single) configuration. */
        fun enablePoic(): Disposable = Completable.fromAction {
            // Completable.fromAction runs this action at subscribe time, on the calling thread,
            // since no scheduler is set. Nothing happens when no configuration is selected or
            // single, or before the engine is set up.
            val configuration = stateManager.displayedState.selectedOrSingle()
            if (configuration.isPresent && MaterialUtils.isInitialized()) {
                MaterialUtils.postLongEvent(null, { error -> handleError(error) }, configuration.get().instanceId(), -1L, true)
            }
        }.subscribe({}, { error -> handleError(error) })

        /** Removes the parts of the configuration from the 3D scene. */
        fun unloadParts(configInstanceId: Long, parts: List<BasePart<*>>) {
            for (part in parts) {
                // Each part is removed with notifications and no callback, so an error is reported
                // through handleError.
                unloadPart(configInstanceId, part, true, null)
            }
        }

        /**
         * Removes from the 3D scene the parts that [part] replaces, that is the parts of its type
         * found at the targets it takes; the emitter gets true once they are gone, false when there
         * were none.
         */
        fun unloadReplacedParts(
            configInstanceId: Long,
            part: BasePart<*>,
            associatedTargets: List<PartInstance>,
            notify: Boolean,
            emitter: SingleEmitter<Boolean>
        ) {
            // A linked set keeps each replaced part once, in target order, and the new part itself
            // is never added. Three targets where two hold the same old shade and one holds the
            // new part give one part to remove.
            val replaced = LinkedHashSet<BasePart<*>>()
            for (target in associatedTargets) {
                val found = stateManager.findPartAtLocation(configInstanceId, target, part.partType(), false)
                if (found.isPresent && found.get() != part) {
                    replaced.add(found.get())
                }
            }
            // When nothing is replaced, the emitter gets false at once.
            if (replaced.isEmpty()) {
                emitter.onSuccess(false)
                return
            }
            // The count starts at the number of parts and reaches zero only when every removal
            // succeeds. After an error the count never reaches zero, so success never comes.
            val remaining = AtomicInteger(replaced.size)
            for (replacedPart in replaced) {
                unloadPart(configInstanceId, replacedPart, notify) { error ->
                    if (error != null) {
                        // tryOnError lets a second failing removal pass without raising an
                        // undeliverable error once the emitter has already ended.
                        emitter.tryOnError(error)
                    } else if (remaining.decrementAndGet() == 0) {
                        emitter.onSuccess(true)
                    }
                }
            }
        }

        private fun unloadPart(configInstanceId: Long, part: BasePart<*>, notify: Boolean, onDone: ((Throwable?) -> Unit)?) {
            // Only accessories are objects of their own in the 3D scene; the other parts go with
            // their furniture.
            if (part.partType() != ModelType.accessory || !MaterialUtils.isInitialized()) {
                // Non-accessory parts, and any part before the engine is set up, count as removed
                // at once, with a null error.
                onDone?.invoke(null)
                return
            }
            // The configuration may be missing. Part notifications then carry null, and no
            // configuration change is sent.
            val configuration = stateManager.displayedState.project.getConfiguration(configInstanceId, true).orNull()
            if (notify) {
                stateManager.notifyPartAction(ConfiguratorStateManager.PartActions.WILL_REMOVE_FROM_3D, configuration, part, null)
            }
            val location = part.relationship().location()
            // Every start is matched by a finish in both the success and the error callbacks.
            operationTracker.start()
            MaterialUtils.postStringEvent(
                location.firstTargetAsAnchor().targetFor3D(),
                configInstanceId,
                location.parentId,
                false,
                {
                    operationTracker.finish()
                    if (notify) {
                        stateManager.notifyPartAction(ConfiguratorStateManager.PartActions.REMOVED, configuration, part, null)
                        if (configuration != null) {
                            stateManager.notifyConfigurationChange(configuration)
                        }
                    }
                    onDone?.invoke(null)
                },
                { error ->
                    operationTracker.finish()
                    if (notify) {
                        stateManager.notifyPartAction(ConfiguratorStateManager.PartActions.UNLOADING_IN_3D_ERROR, configuration, part, null)
                    }
                    // With a callback the error goes to it; without one the error is reported.
                    if (onDone != null) onDone(error) else handleError(error)
                })
        }
    }

    /** The subscriptions of the model loading, kept under a key each. */
    class ModelSubscriptions {
        /**
         * This registry is separate from the core's own, so model loading keys and engine keys
         * never clash, and onStop leaves the model subscriptions running.
         */
        private val registry = SubscriptionRegistry()

        /** Subscribes through the block, disposing of what was kept under the key before. */
        fun track(key: Any, block: () -> Disposable) {
            registry.replace(key, block)
        }

        /** Drops what is kept under the key, so that the next [track] starts it afresh. */
        fun reload(key: Any) {
            registry.disposeKey(key)
        }

        /** Drops every subscription kept. */
        fun disposeAll() {
            registry.disposeAll()
        }
    }

    /** The configurator's menus, which a new load closes. */
    inner class Menus {
        fun closeMainMenu(animate: Boolean) {
            // Each capture button listener is asked, on the main thread, to close its top view.
            runOnViews {
                for (button in uiListeners.captureButtonListeners) {
                    button.closeConfiguratorTopView()
                }
            }
        }

        fun closeSecondaryMenu(animate: Boolean) {
            runOnViews {
                for (button in uiListeners.captureButtonListeners) {
                    button.closeConfiguratorSubmenus()
                }
            }
        }
    }

    /** What a running script changes in the model loading: the structure model it forces, its errors. */
    inner class ModelHelper {
        /** The structure model that replaces the furniture models, null when none is forced. */
        fun furnitureJsonPath(): String? = scripts.forcedStructureModel()

        /** A model failed to load: the script goes on with its next item. */
        fun onError(throwable: Throwable) {
            scripts.onNonFatalScriptError(throwable)
        }
    }

    /** The white page draft of the displayed environment. */
    inner class Drafts {
        val store = DraftStore()
    }

    /** Keeps the white page draft of the state being displayed and shows its photo as the page. */
    inner class DraftStore {
        /** The draft of the last state displayed, absent when it had none. */
        var draft: Optional<WhitePageDraft> = Optional.absent()
            private set

        /**
         * Takes the draft of the state's environment; when [display] is set and the state is a white
         * page draft, its photo is loaded as the page of the 3D view. The white page editor edits it.
         */
        fun update(state: ProjectState, display: Boolean) {
            val environment = state.project.environment()
            // Any other environment clears both the kept draft and the editor's draft.
            if (environment.type() != EnvironmentType.WHITEPAGE_DRAFT) {
                draft = Optional.absent()
                inputMultiplexer.captureDraftHolder.whitePage = null
                return
            }
            // The same copy object goes to both the store and the editor's holder, so edits made
            // through the holder show in draft too.
            val copy = WhitePageDraft()
            environment.whitePageDraft().copyIn(copy)
            draft = Optional.of(copy)
            inputMultiplexer.captureDraftHolder.whitePage = copy
            val photo = copy.mainPhoto()
            // The photo is shown only when asked, when the draft has one, and once the engine is
            // set up. The file is decoded on the calling thread.
            if (display && photo.isPresent && MaterialUtils.isInitialized()) {
                val file = File(photo.get())
                CommandFactory.instance.createWhitePage(null, { error -> handleError(error) }, Pixmap(FileHandle(file)), file.name)
            }
        }
    }

    /** Opens the configurator screen in a 3D mode. */
    inner class Mode3dSelector {
        fun select(mode3d: Mode3d) {
            // Selecting a mode is the same as calling setMode.
            setMode(mode3d)
        }
    }

    /** Where the camera screens hand their pictures to. */
    inner class InputMultiplexer {
        val whitepage: ConfiguratorWhitePageImpl
            get() = capturesImpl.whitePage

        /** The white page editor's draft, which its validate button saves. */
        val captureDraftHolder = CaptureDraftHolder()
    }

    /**
     * Frees the UI before a project dialog's answer is handled: each [configure] call releases one
     * hold of the UI lock and tells whether it is still held.
     */
    inner class Configurators {
        fun configure(args: Array<Any>): Boolean {
            // Each call drops one hold. With two holds, the first call leaves one and returns
            // true, and the second returns false.
            uiLock.unlock()
            return uiLock.isLocked()
        }
    }

    /** The chooser section the user opened last. */
    class SectionTracker {
        var openedSection: ConfiguratorHelper.ChooserSectionData? = null
            private set

        fun onSectionOpened(section: ConfiguratorHelper.ChooserSectionData) {
            openedSection = section
        }
    }

    /** The 3D mode displayed: [controller] tells what it shows. */
    inner class ModeExtension {
        val controller: Mode3d
            get() = stateManager.mode3d
    }

    /** Takes a project just created (with its ids) into the displayed state. */
    inner class ProjectSelection {
        fun selectProject(project: Project) {
            stateManager.applySavedProject(project)
        }
    }

    /** Passes a click on a configuration view's item to the configurator's UI. */
    inner class ConfigurationItemListener {
        fun onItemClicked(item: ConfigurationViewItem) {
            runOnViews { uiPresenter.onConfigurationViewSelected(item) }
        }
    }

    /** A flag that one run sets and clears, read by the next one before it starts. */
    class ProcessingFlag {
        private val flag = AtomicBoolean(false)

        fun isSet(): Boolean = flag.get()

        /** Raises the flag; the argument is the value it was expected to hold. */
        fun set(expected: Boolean) {
            // compareAndSet raises the flag only from the expected value. set(false) raises a
            // clear flag and does nothing to a raised one; set(true) leaves a raised flag raised
            // and a clear one clear.
            flag.compareAndSet(expected, true)
        }

        fun clear() {
            // Clearing is unconditional.
            flag.set(false)
        }
    }
}
