package app.catalog.categories

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.analytics.ServiceLocator
import catalog.logs.CameraError
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import app.cache.SubscriptionRegistry
import app.cart.configurator.ConfiguratorUi
import app.cart.configurator.ConfiguratorUiPresenter
import app.configurator.actions.ConfiguratorModel
import app.configurator.android.ConfiguratorController as AndroidConfiguratorController
import app.configurator.actions.Dialogs
import app.configurator.actions.Display2
import app.configurator.actions.ListenerRegistry
import app.configurator.actions.UserContextManager
import app.capture.CaptureResult
import app.command.CommandFactory
import app.command.MaterialUtils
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
class AppComponent(private val context: Context) : ConfiguratorController, ConfiguratorStateManager.ConfiguratorStateListener {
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
    val display = Display2()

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
        if (!extensions.contains(extension)) {
            extensions.add(extension)
        }
        extension.bindWithController(this)
    }

    /** Unbinds the extension from this core. */
    fun removeExtension(extension: ConfiguratorControllerExtension) {
        extensions.remove(extension)
        extension.reset()
    }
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

    /** Registers the configurator's UI presenter with the listeners it implements. */
    fun attachUi(ui: ConfiguratorUi) {
        inject(ui)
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

    /** Opens the project in the configurator, as [setProject]. */
    fun openProject(project: Project) {
        setProject(project)
    }

    /**
     * Shows the state in its 3D mode: at once when the configurator screen is started; otherwise
     * the screen is opened and the state is loaded when it starts.
     */
    fun showConfigurator(mode3d: Mode3d?, state: ProjectState, onShown: (() -> Unit)?) {
        if (mode3d != null) {
            state.preferred3dMode = Optional.of(mode3d)
        }
        if (started) {
            loadState(state)
        } else {
            stateToShow = state
            AndroidConfiguratorController.getInstance().launchConfigurator()
        }
        onShown?.invoke()
    }

    /** The state that waits for the configurator screen to start. */
    private var stateToShow: ProjectState? = null
    // endregion

    /** Changes the 3D mode and lets the user context react to it. */
    fun setMode(mode3d: Mode3d) {
        stateManager.setMode(mode3d)
        userContextManager.changeMode3d(mode3d, false)
        capturesImpl.onCaptureModeStarted()
    }

    fun changeMode3d(mode3d: Mode3d) {
        setMode(mode3d)
    }

    /** The step-by-step help was seen to its end: the first-load tutorial is over. */
    fun onHelpFinished() {
        userContextManager.consumeFirstLoad()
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
        // The screenshots and the user captures are followed while the screen is started.
        subscriptionRegistry.replace(Subscriptions.SCREENSHOT_MODE) { screenshots.subscribeToScreenshotMode() }
        subscriptionRegistry.replace(Subscriptions.SCREENSHOT_RESULTS) { screenshots.subscribeToScreenshotResults() }
        subscriptionRegistry.replace(Subscriptions.CAPTURES) { capturesImpl.capturesSubscription() }
        stateToShow?.let {
            stateToShow = null
            loadState(it)
        }
    }

    fun onResume() {
        uiPresenter.applyPendingToolboxChange()
    }

    fun onPause() {
    }

    fun onStop() {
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
        subscriptionRegistry.disposeAll()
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

    /** The subscriptions the core keeps while the configurator screen is started. */
    private enum class Subscriptions {
        SCREENSHOT_MODE,
        SCREENSHOT_RESULTS,
        CAPTURES,
    }

    private companion object {
        const val LOADING = "Loading"
    }

    /**
     * Started when the first capture button registers, that is once the UI is there: the toolbox
     * change asked for before is shown then.
     */
    inner class ListenerHandler {
        fun start() {
            runOnViews { uiPresenter.applyPendingToolboxChange() }
        }
    }

    /** Counts the engine operations under way (a part removal from 3D, ...). */
    class OperationTracker {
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
            if (!photo.isPresent || !MaterialUtils.isInitialized()) return
            val capture = stateManager.displayedState.project.environment().currentBaseCapture()
            if (!capture.isPresent) return
            val frame = CaptureResult()
            val camera = capture.get()
            frame.position.set(camera.cameraPosition.x, camera.cameraPosition.y, camera.cameraPosition.z)
            frame.direction.set(camera.cameraDirection.x, camera.cameraDirection.y, camera.cameraDirection.z)
            frame.up.set(camera.cameraUp.x, camera.cameraUp.y, camera.cameraUp.z)
            frame.fieldOfView = camera.fov
            frame.pixmap = Pixmap(FileHandle(photo.get()))
            MaterialUtils.postTransformEvent(null, null, frame)
        }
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
