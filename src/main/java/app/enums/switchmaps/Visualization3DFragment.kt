/*
 * Hosts the libGDX 3D renderer inside a fragment and ties an optional AR camera session to the
 * Android lifecycle. onCreate builds the renderer and, for camera modes, creates a paused session;
 * onStart subscribes to tracking state, onResume resumes the session, and onPause and onStop undo
 * these steps in reverse. Mode changes from the app component arrive in on3DmodeChanged, which
 * starts or tears down the session as needed and queues a switch command whose completion runs
 * switchFinished. The fields arEngine, currentMode and subscriptions are shared by all of these
 * paths.
 */
package app.enums.switchmaps

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.google.ar.core.Config
import com.google.ar.core.Session
import com.google.ar.core.exceptions.CameraNotAvailableException
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import app.analytics.ConfiguratorSettings
import app.analytics.ConfiguratorSettings.Refreshable
import app.analytics.ServiceLocator
import app.settings.ApiComponent
import app.ar.camera.RenderModeHolder.RenderMode
import app.cache.ControllerUtils
import app.cache.SubscriptionRegistry
import catalog.logs.CameraError
import app.command.CommandFactory
import app.command.MaterialUtils
import app.command.edit.CmdSwitchMode
import app.configurator.actions.Dialogs
import app.preferences.CustomAppPreferences
import app.preferences2.AppPreferences
import app.render.Constants
import app.render.overlay.InfoPanel
import app.scene.objects.ViewFinderConfig
import app.scene.objects.ViewFinderMode
import app.datalayer.AppSession
import app.tracking.ActivityHost
import app.tracking.SensorProviderFactory
import app.tracking.config.ARInterface
import app.ui.contracts.CatalogView
import app.ui.contracts.SelectableItem
import ui.listeners.DismissListener
import ui.listeners.DrawingListener
import ui.listeners.FinishListener
import app.ui.util.ResourceUtils
import java.io.File
import java.util.Locale

class Visualization3DFragment :
    AndroidFragmentApplication(),
    SelectableItem,
    FinishListener,
    DismissListener,
    DrawingListener {
    /**
     * Set in onAttach and cleared in onDetach; the error paths use it with !!, so they must run
     * while the fragment is attached.
     */
    private var baseController: CatalogView? = null
    private var renderer: Constants? = null
    /**
     * Looked up from the activity in onCreateView and cleared in onDestroyView so no view outlives
     * its hierarchy.
     */
    internal var arLoadingView: View? = null
    internal var arLoadingText: TalrerelTextView? = null
    /**
     * Read once in onCreate from the IS_AR_CORE_AVAILABLE parameter; it selects whether
     * startArSession builds an engine and which tracking subscriptions are added.
     */
    private var isArCore = false
    /**
     * Public read-only flag that is true between onStart and onStop.
     */
    var isStarted = false
        private set
    /**
     * Records that this fragment's own onResume ran, so onPause pauses the session only when it
     * was resumed here.
     */
    private var isResumedInternal = false

    private val subscriptions = SubscriptionRegistry()
    /**
     * Absent whenever no AR session exists; every AR path checks isPresent before casting to
     * ActivityHost.
     */
    private var arEngine: com.google.common.base.Optional<ARInterface> = Optional.absent()
    /**
     * The last applied mode, compared with the new mode in on3DmodeChanged to decide whether the
     * camera session must be started or torn down.
     */
    private var currentMode = Mode3d.VIEWER

    /**
     * Keys for the three tracking subscriptions, so unsubscribeFromARStates can dispose each one
     * separately.
     */
    private enum class ArSubscriptionKey {
        DISTANCE_STATE,
        ORIENTATION_STATE,
        TRACKING,
    }

    /**
     * Success listener for the switch command that does nothing; completion is handled through the
     * scene listener instead.
     */
    internal object EmptyCallback : MaterialUtils.CompletionListener {
        override fun onComplete() {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement CatalogView; a failed cast is rethrown with a message
        // naming the activity.
        try {
            baseController = context as CatalogView
            baseController!!.bindItem(this)
        } catch (e: ClassCastException) {
            throw ClassCastException(
                requireActivity().localClassName + " must implement BaseActivityInterface",
            )
        }

        // Bind to the configurator action model.
        val appComponent = ServiceLocator.appComponent()
        // Registers for mode events such as on3DmodeChanged; onDetach removes this registration
        // again.
        appComponent.addListener(this)
    }

    override fun onDetach() {
        // Unbind from the actual controller.
        baseController!!.updateItem(this)
        baseController = null

        // Unbind from the app component.
        val appComponent = ServiceLocator.appComponent()
        appComponent.removeListener(this)
        super.onDetach()
    }

    /** Creates the AR engine and its session; returns true if that failed.  */
    private fun startArSession(): Boolean {
        try {
            // Only the ARCore case creates an engine; the result is then initialized and wired to
            // the activity and renderer before a session exists.
            arEngine =
                if (isArCore) {
                    Optional.of<ARInterface>(ActivityHost())
                } else {
                    Optional.absent<ARInterface>()
                }
            (arEngine.get() as ActivityHost).init()
            AppPreferences.getIntAppParameter(
                requireContext(),
                "CAMERA_QUALITY",
            )
            val host = arEngine.get() as ActivityHost
            host.init()
            host.activity = activity
            host.init()
            host.renderer = renderer

            // Let the renderer see the AR engine.
            renderer!!.setArInterface(arEngine.get())
            host.refresh()

            // The session starts paused.
            host.arSession =
                Session(host.activity)
            host.arSession.configure(Config(host.arSession))
            host.paused = true
        } catch (exception: Exception) {
            val errorMessage =
                if (exception is UnavailableDeviceNotCompatibleException) {
                    R.string.arcore_unsupported
                } else {
                    R.string.error_no_camera
                }
            val controller = baseController!!
            val cameraError =
                CameraError.ErrorFactory.create(exception)
            cameraError.setMessage(getString(errorMessage))
            controller.accept(cameraError.camera)
            arEngine = Optional.absent()
            ServiceLocator.appComponent().dialogs.closeDialog(Dialogs.DialogType.LOADING)
            ServiceLocator.appComponent().dialogs.closeDialog(Dialogs.DialogType.LOADING_WITH_AR_HELP)
            // Returns true on failure; on3DmodeChanged uses this to skip subscribing and resuming.
            return true
        }
        return false
    }

    /** Subscribe to AR engine tracking state.  */
    private fun subscribeToARStates() {
        // Called from onStart and after a live switch into a camera mode; it does nothing without
        // an engine.
        if (arEngine.isPresent) {
            (arEngine.get() as ActivityHost).refresh()
            onFinish()

            // Dynamically subscribe to AR engine state.
            if (arEngine.isPresent) {
                val map =
                    (arEngine.get() as ActivityHost).trackingModel

                // Distance and orientation are only followed without ARCore.
                if (!isArCore) {
                    subscriptions.add(
                        ArSubscriptionKey.DISTANCE_STATE,
                        DistanceStateAction(this, map),
                    )
                    subscriptions.add(
                        ArSubscriptionKey.ORIENTATION_STATE,
                        OrientationSubscriber(this, map),
                    )
                }

                subscriptions.add(
                    ArSubscriptionKey.TRACKING,
                    TrackingStateObservable(this, map),
                )
            }
        }
    }

    /** Cleanup AR engine callback subscriptions for memory management.  */
    private fun unsubscribeFromARStates() {
        // Releases the engine before disposing the keys; the keys are disposed even when no engine
        // exists.
        if (arEngine.isPresent) {
            val engine = arEngine.get() as ActivityHost
            engine.refresh()
            engine.release()
        }
        subscriptions.disposeKey(ArSubscriptionKey.DISTANCE_STATE)
        subscriptions.disposeKey(ArSubscriptionKey.ORIENTATION_STATE)
        subscriptions.disposeKey(ArSubscriptionKey.TRACKING)
    }

    /**
     * Constant answers for SelectableItem: this item always sorts after others, sits at position
     * 0, is never in the drawer, disabled or checked, and matches no key.
     */
    override fun compareTo(other: SelectableItem): Int {
        return 1
    }

    override fun setPosition(position: Int) {}

    override fun getPosition(): Int {
        return 0
    }

    override fun isInDrawer(): Boolean {
        return false
    }

    override fun isExpanded(): Boolean {
        return true
    }

    override fun matches(key: Any): Boolean {
        return false
    }

    override fun isEnabled(): Boolean {
        return false
    }

    override fun isChecked(): Boolean {
        return false
    }

    override fun onFinish() {
        // Runs from subscribeToARStates after the engine refresh and does nothing when no engine
        // exists.
        if (arEngine.isPresent) {
            // Synchronize.
            (arEngine.get() as ActivityHost).init()

            // Pull values in.
            CustomAppPreferences.getFilterOrder(requireContext())
            CustomAppPreferences.getDoubleSetting(
                requireContext(),
                "ROTATION_FILTER_MINCUTOFF",
            )
            CustomAppPreferences.getDoubleSetting(
                requireContext(),
                "ROTATION_FILTER_BETA",
            )
            CustomAppPreferences.getDoubleSetting(
                requireContext(),
                "ROTATION_FILTER_DCUTOFF",
            )
            CustomAppPreferences.getDoubleSetting(
                requireContext(),
                "TRANSLATION_FILTER_MINCUTOFF",
            )
            CustomAppPreferences.getDoubleSetting(
                requireContext(),
                "TRANSLATION_FILTER_BETA",
            )
            CustomAppPreferences.getDoubleSetting(
                requireContext(),
                "TRANSLATION_FILTER_DCUTOFF",
            )
        }
    }

    override fun onDismiss() {
        // Resets the engine's tracking state when a dismiss event arrives while an engine exists.
        if (arEngine.isPresent) {
            // Reset the tracking state.
            val host = (arEngine.get() as ActivityHost)
            host.init()
            val dirty = host.isInitialized
            host.reset()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appPreferences =
            AppPreferences
        // This flag decides both the engine type in startArSession and the view finder below.
        isArCore =
            appPreferences.getBooleanAppParameter(requireContext(), "IS_AR_CORE_AVAILABLE")
        currentMode = ServiceLocator.appComponent().modeState.mode

        // Build banner.
        val logo: File? =
            if (resources.getBoolean(R.bool.display_watermark)) {
                ResourceUtils.copyAssetToFile(
                    requireContext(),
                    "watermark.png",
                )
            } else {
                null
            }
        val banner: InfoPanel.LabelConfig?
        banner =
            if (logo != null) {
                // The banner height is the watermark dimension minus 5 pixels; for example a 60 px
                // dimension gives 55.
                InfoPanel.LabelConfig(
                    logo.absolutePath,
                    resources.getDimensionPixelOffset(R.dimen.visualization_watermark_height) - 5,
                )
            } else {
                null
            }

        // Determine view finder.
        val viewFinderMode: ViewFinderMode?
        if (appPreferences.getBooleanAppParameter(requireContext(), "IS_AR_CORE_AVAILABLE")) {
            viewFinderMode = ViewFinderMode.VIEW_FINDER_MOVING_POINTER
        } else {
            viewFinderMode =
                when (getString(R.string.view_finder_representation).uppercase(Locale.getDefault())) {
                    "CLOCK" -> ViewFinderMode.VIEW_FINDER_CLOCK
                    "SQUARE" -> ViewFinderMode.VIEW_FINDER_SQUARE
                    else -> ViewFinderMode.VIEW_FINDER_CLOCK
                }
        }
        val renderMode =
            ControllerUtils.toRenderMode(currentMode)
        // AR and freeze render modes start from 0 and all other modes from 1; each later step only
        // ORs in bits.
        val flags: Int =
            when (renderMode) {
                RenderMode.RENDER_MODE_AR,
                RenderMode.RENDER_MODE_FREEZE,
                -> 0
                else -> 1
            }
        // For example a non-AR mode with the screenshot generator and the stat notifier both
        // enabled ends with 1 or 0x20 or 2 = 0x23.
        var finalFlags = flags
        finalFlags =
            if (ModelConfiguration.isScreenshotGenerator) {
                finalFlags or 0x20
            } else {
                finalFlags
            }
        finalFlags =
            if (requireContext().resources.getBoolean(R.bool.enable_stat_notifier)) finalFlags or 2 else finalFlags
        // Create the renderer.
        renderer = Constants(
            renderMode,
            finalFlags,
            banner,
            ViewFinderConfig(viewFinderMode),
            AppSession.current().modelSource,
            ServiceLocator.get<ApiComponent>()
                .booleanPreference(ConfiguratorSettings.FeatureFlag.IS_A_SMARTPHONE),
        )

        // Modes using the camera need the AR session.
        if (currentMode.useCamera()) {
            startArSession()
        }

        // - - Events - -
        renderer!!.listeners.add(
            FunctionListener(firstLoad),
        )
    }

    /** Renderer listener (first frame): the engine runs; closes the dialogs and shows the processing dialog.  */
    private val firstLoad: () -> Unit =
        {
            ServiceLocator.appComponent()
                .onEngineStarted()
            ServiceLocator.appComponent()
                .closeDialogs()
            ServiceLocator.appComponent()
                .displayProcessingDialog(true)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Find the AR loading views.
        arLoadingView = requireActivity().findViewById(R.id.fragment_visualization_ar_camera_loading)
        arLoadingText =
            requireActivity().findViewById(R.id.fragment_visualization_ar_camera_loading_text)

        // Create the view.
        val configuration =
            AndroidApplicationConfiguration()
        // RGB is 8 bits per channel; alpha is requested only for the transparent screenshot
        // generator, so normal rendering uses an opaque surface.
        configuration.r = 8
        configuration.g = 8
        configuration.b = 8
        configuration.a =
            if (ModelConfiguration.isScreenshotGeneratorTransparent) 8 else 0
        // Depth is 24 bits when the device reports GLES 3.0 or newer and 16 bits otherwise; 2
        // samples and an 8-bit stencil are always requested.
        configuration.depth =
            if (supportsGlEs30(requireContext())) 24 else 16
        configuration.numSamples = 2
        configuration.stencil = 8
        // GL30 is enabled only for the screenshot generator and only when GLES 3.0 is supported.
        if (ModelConfiguration.isScreenshotGenerator) {
            if (supportsGlEs30(requireContext())) {
                configuration.useGL30 = true
            }
        }

        // Background.
        val view = initializeForView(renderer!!, configuration)
        view.setBackgroundColor(Color.TRANSPARENT)
        // Posted so it runs after the surface view is attached; the static background of the
        // container is cleared only if the fragment is still resumed.
        view.post { // Remove static display on GLSurfaceView appearing.
            if (isResumed) {
                requireActivity().findViewById<View>(R.id.fragment_visualization_3d)
                    ?.background = null
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        arLoadingView = null
        arLoadingText = null
    }

    override fun onStart() {
        super.onStart()
        // Subscribing here pairs with the unsubscribe in onStop, so the subscriptions live only
        // while the fragment is started.
        subscribeToARStates()

        // Track lifecycle.
        isStarted = true
    }

    override fun onStop() {
        isStarted = false
        // Releases the engine and the three keyed subscriptions, then disposeAll clears anything
        // else the registry holds.
        unsubscribeFromARStates()
        subscriptions.disposeAll()
        super.onStop()
    }

    override fun on3DmodeDisplayed() {
        // The AR mode keeps the loading view; other modes hide it only while resumed, and the fade
        // is posted to the view's message queue.
        if (ServiceLocator.appComponent().modeState.mode != Mode3d.AR) {
            if (isResumed) {
                // Hide the AR loading view.
                requireView().post(
                    FadeLabelRunnable(
                        this,
                        false,
                        0,
                    ),
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Initiate.
        isResumedInternal = true
        // Resumes the session created in onCreate or on3DmodeChanged; this does nothing without an
        // engine.
        resumeArSession()

        val dialogs =
            ServiceLocator.appComponent().dialogs
        // Without ARCore, dialogs marked to close on restart are closed in a post so the closing
        // runs after the UI has laid out.
        if (dialogs.shouldCloseDialogsOnRestart) {
            if (!AppPreferences.getBooleanAppParameter(
                    requireContext(),
                    "IS_AR_CORE_AVAILABLE",
                )
            ) {
                // Close the dialogs whose closing waited for the restart, after UI initialization.
                requireView().post { dialogs.closeDialogs() }
            }
        }
    }

    /**
     * The session is paused only if this fragment's own onResume ran, which resumed it.
     */
    override fun onPause() {
        if (isResumedInternal) {
            pauseArSession()
        }
        super.onPause()

        // Stop tracking.
        isResumedInternal = false
    }

    /**
     * Marks the engine paused before pausing the session, then clears the running flag and
     * detaches the sensors, in that order.
     */
    private fun pauseArSession() {
        if (arEngine.isPresent) {
            val instance = arEngine.get() as ActivityHost
            instance.refresh()
            instance.paused = true
            instance.arSession.pause()
            instance.isRunning = false
            instance.sensorRegistry.detach()
        }
    }

    private fun resumeArSession() {
        if (arEngine.isPresent) {
            // Sync and resume.
            val instance = arEngine.get() as ActivityHost
            instance.refresh()
            // The paused flag is cleared only after a successful resume; a missing camera is
            // printed and rethrown as an unchecked exception.
            try {
                instance.arSession.resume()
                instance.paused = false
            } catch (e: CameraNotAvailableException) {
                e.printStackTrace()
                throw RuntimeException(e)
            }

            // Sensors are attached only after the session resumes, which mirrors the detach in
            // pauseArSession.
            instance.sensorRegistry
                .attach(SensorProviderFactory(instance))
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (arEngine.isPresent) {
            val instance = arEngine.get() as ActivityHost
            instance.refresh()
        }
    }

    override fun onDestroy() {
        if (arEngine.isPresent) {
            (arEngine.get() as ActivityHost).refresh()
        }
        super.onDestroy()
    }

    override fun on3DmodeChanged() {
        // The whole switch runs on the UI thread, and currentMode is updated at the end
        // synchronously, before any background teardown has run.
        runOnUiThread {
            val newMode =
                ServiceLocator.appComponent().modeState.mode
            val oldRenderMode =
                ControllerUtils.toRenderMode(currentMode)
            val newRenderMode =
                ControllerUtils.toRenderMode(newMode)
            // The model waits for the new mode until the switch finished (switchFinished).
            ServiceLocator.appComponent().configuratorModel.onStartLoading3DMode(newMode)

            // Live mode switch.
            if (newRenderMode != oldRenderMode) {
                // Entering a camera mode: the session is created first and the render mode
                // switched; subscriptions and resume follow only if creation succeeded.
                if (newMode.useCamera() && !currentMode.useCamera()) {
                    val failed = startArSession()
                    switchTo(newRenderMode)

                    if (!failed) {
                        subscribeToARStates()
                        resumeArSession()
                    }
                } else if (currentMode.useCamera()) {
                    // Destroy AR resources.
                    io.reactivex.Completable.fromRunnable(
                        Runnable {
                            pauseArSession()
                            unsubscribeFromARStates()

                            // Restore continuous rendering once AR is gone.
                            Gdx.graphics.setContinuousRendering(true)
                            arEngine = Optional.absent()
                            switchTo(newRenderMode)
                        },
                    )
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe()
                } else {
                    switchTo(newRenderMode)
                }
            } else {
                // Same render mode: nothing to switch, so loading finishes at once.
                switchFinished()
            }

            // Keep in memory.
            currentMode = newMode
        }
    }

    /** Called when a mode switch finished.  */
    private val switchFinished: () -> Unit =
        {
            ServiceLocator.appComponent().configuratorModel.onFinishLoading3DMode()
            ServiceLocator.appComponent()
                .closeDialogs()
            ServiceLocator.appComponent()
                .displayProcessingDialog(false)
        }

    override fun refreshContent(vararg refreshables: Refreshable) {
    }

    /**
     * Switch to a different render mode.
     *
     * @param engineMode Target.
     */
    private fun switchTo(engineMode: RenderMode) {
        // Build and enqueue the switch command.
        val commands = CommandFactory.instance
        // The command carries the target mode, switchFinished as its scene listener, a no-op
        // success callback and an error listener; it takes effect only when the command queue
        // processes it.
        val command = CmdSwitchMode(commands.manager)
        command.mode = engineMode
        command.scene = FunctionListener(switchFinished)
        command.onSuccess = EmptyCallback
        command.onError =
            object :
                MaterialUtils.ErrorListener {
                // Failures are reported to the controller as a camera error with the generic
                // message; this needs the fragment to still be attached.
                override fun onError(cause: Exception) {
                    val controller = baseController!!
                    val error = CameraError.ErrorFactory.create(
                        cause,
                    )
                    error.setMessage(
                        getString(
                            R.string.error_generic,
                        ),
                    )
                    controller.accept(error.camera)
                }
            }
        commands.queue.enqueue(command)
    }

    companion object {
        fun newInstance(): Visualization3DFragment {
            return Visualization3DFragment()
        }

        /**
         * Finds the feature entry with a null name, which Android uses for the GLES version, and
         * compares its major version; for example 0x30000 gives 3, so the result is true.
         */
        fun supportsGlEs30(context: Context): Boolean {
            val packageManager = context.packageManager
            val configurationInfo = packageManager.systemAvailableFeatures
            for (featureInfo in configurationInfo) {
                if (featureInfo.name == null) {
                    return featureInfo.reqGlEsVersion != 0 &&
                        (featureInfo.reqGlEsVersion and -0xffff shr 16) >= 3
                }
            }
            // Also false when no entry with a null name is present.
            return false
        }
    }
}
