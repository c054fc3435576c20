package app.catalog.categories

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.analytics.ServiceLocator
import catalog.logs.CameraError
import app.cart.configurator.ConfiguratorUiPresenter
import app.configurator.actions.ConfiguratorModel
import app.configurator.actions.Dialogs
import app.configurator.actions.ListenerRegistry
import app.configurator.actions.UserContextManager
import app.command.CommandFactory
import app.command.edit.ContrastCommand
import app.command.edit.LuminosityCommand
import app.command.edit.SaturationCommand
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
import app.preferences2.AppPreferences
import java.io.File
import java.io.Serializable
import java.util.Collections
import java.util.function.Supplier
import java.util.concurrent.atomic.AtomicInteger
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
class AppComponent(private val context: Context) : ConfiguratorController, ConfiguratorStateManager.ConfiguratorStateListener {
    val stateManager = ConfiguratorStateManager(this)
    val uiListeners = ListenerRegistry()
    val userContextManager = UserContextManager()

    val configuratorModel = ConfiguratorModel()
    val dialogs = Dialogs()
    val uiPresenter = ConfiguratorUiPresenter()
    val configuratorHelper: ConfiguratorHelper = ConfiguratorHelperImpl(ConfiguratorHelperPreloadImpl())
    val captures: ConfiguratorCaptures = ConfiguratorCapturesImpl()
    val scripts = ConfiguratorScripts()
    val screenshots = ScreenshotController()

    private val extensions: List<ConfiguratorControllerExtension> = listOf(
        configuratorModel,
        dialogs,
        uiPresenter,
        configuratorHelper as ConfiguratorControllerExtension,
        captures as ConfiguratorControllerExtension,
        scripts,
        screenshots,
    )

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

    /** The last screenshot taken, while its file exists. */
    val screenshotStore: Supplier<Optional<File>> = Supplier { screenshots.fileIfValid() }

    /** True between [onStart] and [onStop]. */
    var started = false
        private set

    /** True between [bind] and [unbind]. */
    var enabled = false
        private set

    private val mainHandler = Handler(Looper.getMainLooper())
    private val loader: ExecutorService = Executors.newSingleThreadExecutor()

    init {
        for (extension in extensions) {
            extension.bindWithController(this)
        }
        ServiceLocator.register(this)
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

    /** The helper that feeds the choosers. */
    val chooserProvider: ConfiguratorHelper
        get() = configuratorHelper
    // endregion

    // region Listeners
    /** Registers the object under each listener type it implements. */
    fun inject(listener: Any) {
        uiListeners.registerListener(this, listener)
    }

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

    /** The submenus that take the AR, tutorial and context events. */
    val submenuActions: Iterable<SubmenuActions>
        get() = uiListeners.submenuListeners
    // endregion

    // region Loading
    /** Asks the model to display the state. */
    fun loadState(state: ProjectState) {
        configuratorModel.setState(state)
    }

    /** Displays the project in a clean load of the current mode. */
    fun setProject(project: Project) {
        val state = ProjectState()
        project.copyIn(state.project)
        state.loadMode = ProjectState.LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        loadState(state)
    }

    /**
     * Keeps the state and its 3D mode to be loaded by the configurator screen when it starts, and
     * loads it at once when the screen is already started.
     */
    fun showConfigurator(mode3d: Mode3d?, state: ProjectState, onShown: (() -> Unit)?) {
        if (mode3d != null) {
            state.preferred3dMode = Optional.of(mode3d)
        }
        stateManager.setPendingState(state)
        if (started) {
            loadState(state)
        }
        onShown?.invoke()
    }
    // endregion

    /** Changes the 3D mode and lets the user context react to it. */
    fun changeMode3d(mode3d: Mode3d) {
        stateManager.setMode(mode3d)
        userContextManager.changeMode3d(mode3d, false)
    }

    /** Reports an error of the configurator to the user. */
    fun handleError(throwable: Throwable) {
        CameraError.SplashScreenEvent(throwable).report()
    }
    // endregion

    // region Image settings, stored in the preferences and applied by the engine
    fun applyLuminosity() {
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
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }

    /** Runs the block on the loader thread, one block after another. */
    fun runOnLoader(block: () -> Unit) {
        loader.execute(block)
    }
    // endregion

    // region Life cycle, driven by the configurator screen's controller
    /** Throws when the core is used after it was released. */
    fun checkState() {
        check(!loader.isShutdown) { "The configurator core was released" }
    }

    fun bind() {
        enabled = true
    }

    fun onStart() {
        started = true
        dialogs.isStarted = true
    }

    fun onResume() {
        uiPresenter.applyPendingToolboxChange()
    }

    fun onPause() {
    }

    fun onStop() {
        started = false
        dialogs.isStarted = false
        uiPresenter.onStop()
    }

    fun unbind() {
        enabled = false
    }

    /** Writes the state that the extensions keep across a restart. */
    fun saveState(outState: MutableMap<Enum<*>, Serializable>) {
        dialogs.saveState(outState)
        uiPresenter.saveState(outState)
        val screenshot = screenshots.fileIfValid()
        if (screenshot.isPresent) {
            outState[ConfiguratorController.SavedStateKeys.SCREENSHOT_FILE] = screenshot.get().path
        }
    }

    /** Reads back what [saveState] wrote; absent when there is nothing to restore. */
    fun restoreState(savedState: Optional<Map<Enum<*>, Serializable>>) {
        uiPresenter.retrieveState(savedState)
        screenshots.restoreState(savedState)
    }

    /** Unbinds the extensions, drops the listeners and unregisters the core. */
    fun destroy() {
        for (extension in extensions) {
            extension.reset()
        }
        uiListeners.clearListeners()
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
        forceNotify(projectHasChanged)
    }

    override fun forceNotify(projectHasChanged: Boolean, force: Boolean) {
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
        val selected = stateManager.displayedState.selectedOrSingle().isPresent
        runOnViews {
            for (listener in uiListeners.selectionListeners) {
                listener.setSelected(selected)
            }
        }
    }

    override fun drawingListeners(): Iterable<DrawingListener> = uiListeners.drawingListeners

    override fun submenuActions(): Iterable<SubmenuActions> = uiListeners.submenuListeners

    override fun callbackHolder(): SaveCallback<*> = saveCallback

    override fun stateManager(): StateController = stateController

    override fun whitePageCaptureHandler(): WhitePageCaptureHandler = whitePageHandler

    private val saveCallback = object : SaveCallback<Project> {
        override fun accept(t: Throwable) {
            CameraError.SplashScreenEvent(t).report()
        }
    }

    private val stateController = object : StateController {
        override fun setState(pendingState: ProjectState) {
            loadState(pendingState)
        }
    }

    private val whitePageHandler = object : WhitePageCaptureHandler {
        override fun update(capture: WhitePageCapture) {
            // The capture is the one displayed: its state is loaded again with the new properties.
            val newState = stateManager.displayedState.copy()
            newState.loadMode = ProjectState.LoadMode.UPDATE_CAPTURE
            loadState(newState)
        }
    }
    // endregion

    /** The loading indicator: each running job puts its name in, the indicator shows while any is in. */
    inner class LoadingIndicator {
        val loadingItems: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

        /** Tells the screens whether something is loading. */
        fun refresh() {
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
        private val holders = AtomicInteger()

        fun lock() {
            holders.incrementAndGet()
        }

        fun unlock() {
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
        @Volatile
        var isBusy = false
            private set

        /** A capture has been asked of the engine. */
        fun begin() {
            isBusy = true
        }

        /** The editor's result is being written out. */
        fun flush() {
            isBusy = true
        }

        /** The engine is done (or failed): a new capture may start. */
        fun clear() {
            isBusy = false
        }
    }

    inner class ModeHolder {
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

    private companion object {
        const val LOADING = "Loading"
    }

    /** A flag that one run sets and clears, read by the next one before it starts. */
    class ProcessingFlag {
        private val flag = AtomicBoolean(false)

        fun isSet(): Boolean = flag.get()

        /** Raises the flag; the argument is the value it was expected to hold. */
        fun set(expected: Boolean) {
            flag.compareAndSet(expected, true)
        }

        fun clear() {
            flag.set(false)
        }
    }
}
