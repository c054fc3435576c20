/*
 * Runs the launch screen. onCreate picks the download mode and sets up the optional tutorial;
 * onStart binds the download service through cacheController with the presenter's listener, and
 * onStop unbinds it. DownloadPresenter holds the download state, title, text and progress. Its
 * proceed method chooses between following a running download, resuming a paused one, asking the
 * user, starting a first download and completing, and animate writes its fields to the views. Once
 * the data is usable, complete calls openApp, which unbinds the service and lets AppOpeningManager
 * open the next screen. uiState.active limits the service's retry callback to the time the screen
 * is started.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.RemoteException
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.binding.lookup.CacheStatus
import app.cache.download.CacheServiceController
import app.configuration.DataRequirement
import app.database.DataManager
import app.permission.camera.PermissionManager
import app.preferences.CustomAppPreferences
import app.preferences2.AppPreferences
import app.splashscreen.DisplayedSwitchMaps
import app.splashscreen.FunctionClickListener
import app.splashscreen.SkipTutorialClickListener
import app.splashscreen.SplashScreenCallback
import app.splashscreen.SplashscreenTutorial
import app.ui.util.AnimationType
import app.ui.util.NetworkUtil
import catalog.logs.CameraError
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.AppOpeningManager

/**
 * Launcher of the app. It binds the [com.talrerel.osmose.android.services.CacheService] through
 * [CacheServiceController], shows the state of the catalog download and, once the data is usable,
 * hands over to [AppOpeningManager], which opens the first screen.
 */
class SplashScreenActivity : AppCompatActivity() {

    /**
     * Binding to the download service; the service callbacks reach [DownloadPresenter] through it.
     */
    @JvmField
    val cacheController = CacheServiceController()

    /**
     * Service events that arrive while the splash is not started are dropped.
     */
    @JvmField
    val uiState = UiState()

    /**
     * Set in onCreate; getViews throws a NullPointerException if it is called before then.
     */
    private var views: SplashViews? = null
    private val presenter = DownloadPresenter(this)
    private val tutorial = SplashscreenTutorial(this)
    private val logsCallback = SplashScreenCallback(this)
    private val appOpeningManager = AppOpeningManager()
    /**
     * Guards openApp, so the opening manager is attached only once even if complete is reached
     * again.
     */
    private var isOpening = false

    fun getViews(): SplashViews = views!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)
        views = SplashViews(findViewById<View>(R.id.splashscreen_root)!!)

        // A mode given by the caller wins over the one kept from the last launch, then over the
        // user's choice of downloading everything
        val requestedMode = intent.getStringExtra(EXTRA_DOWNLOAD_MODE)
        val downloadAll = AppPreferences.getBooleanAppParameter(this, "DOWNLOAD_ALL_SWITCH")
        // For example, with no extra, no launchMode from an earlier splash in this process and the
        // saved switch on, the mode is OFFLINE_MODE; an extra that is not an enum name makes
        // valueOf throw.
        presenter.downloadMode = if (requestedMode != null) SplashscreenDownloadMode.valueOf(requestedMode)
        else launchMode ?: if (downloadAll) SplashscreenDownloadMode.OFFLINE_MODE else SplashscreenDownloadMode.FORCE_UPDATE
        // Stored in the companion, so a later splash in the same process started without an extra
        // reuses this mode.
        launchMode = presenter.downloadMode
        // The switch starts in the position of the chosen mode; startDownload reads it back when
        // the user confirms a download.
        getViews().downloadAllSwitch.isChecked = presenter.downloadMode == SplashscreenDownloadMode.OFFLINE_MODE

        tutorial.isEnabled = resources.getBoolean(R.bool.enable_splashscreen_tutorial)
        if (tutorial.isEnabled) {
            // The stub is inflated only when the tutorial is enabled; otherwise tutorial.view
            // stays unset.
            val tutorialRoot = findViewById<ViewStub>(R.id.splashscreen_tutorial_stub)!!.inflate()
            tutorial.view = SplashscreenTutorial.SplashScreenTutorialView(tutorialRoot)
            tutorial.view!!.skipButton.setOnClickListener(SkipTutorialClickListener(tutorial, savedInstanceState))
        }

        // The callbacks are optional, and each call checks first that they are present.
        if (TalrerelApplication.helpers.hasActivityCallbacks()) {
            TalrerelApplication.helpers.activityCallbacks!!.onSplashCreated(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // Set before the service is bound, so callbacks that arrive right after the connection are
        // not ignored.
        uiState.active = true
        // The service answers through the listener once it is connected: see ServiceListener
        cacheController.listener = presenter.serviceListener
        cacheController.start(this)
    }

    override fun onStop() {
        // Cleared before unbinding; nextStep checks this flag and ignores retries while the screen
        // is stopped.
        uiState.active = false
        // The download goes on in the service, which keeps its notification
        cacheController.unbind(this)
        super.onStop()
    }

    override fun onDestroy() {
        // Releases the opening manager together with the activity it was attached to.
        appOpeningManager.detach()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The camera asked for by the opening manager: once allowed, the opening goes on
        val handled = PermissionManager.onRequestPermissionsResult(this, requestCode, grantResults) { granted, _ ->
            if (granted) appOpeningManager.onPermissionReady()
        }
        // Request codes that PermissionManager does not handle go to the default handling.
        if (!handled) super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results that carry a data intent are forwarded.
        if (data != null && TalrerelApplication.helpers.hasActivityCallbacks()) {
            TalrerelApplication.helpers.activityCallbacks!!.onSplashResult(this, requestCode, resultCode, data)
        }
    }

    /**
     * Shows an error reported by the download or by the service binding.
     */
    fun handleError(error: CameraError.SplashScreenEvent) {
        // Every error reported through this path is treated as fatal.
        showError(this, error, true)
    }

    fun logError(error: CameraError.SplashScreenEvent) {
        // Logging only; the views are left as they are.
        logsCallback.accept(error)
    }

    /**
     * The data is usable: [AppOpeningManager] waits for the other conditions (deep link, ARCore,
     * permission) and opens the first screen.
     */
    internal fun openApp() {
        if (isOpening) return
        isOpening = true
        // The service is no longer needed by this screen
        cacheController.unbind(this)
        tutorial.hideTutorial()
        appOpeningManager.attach(this, AppOpeningManager.Origin.APP_START)
        // The manager is attached to this activity first and only then told that the cache is
        // ready.
        appOpeningManager.onCacheReady()
    }

    /**
     * Active state of the screen, read by the service callbacks.
     */
    class UiState {
        @JvmField
        var active = false
    }

    /**
     * Views of the splash layout.
     */
    class SplashViews(val root: View) {
        val titleView: TextView = root.findViewById<TextView>(R.id.splashscreen_title)!!
        val textView: TextView = root.findViewById<TextView>(R.id.splashscreen_text)!!
        val progressBar: ProgressBar = root.findViewById<ProgressBar>(R.id.splashscreen_progress)!!
        val mainButton: Button = root.findViewById<Button>(R.id.splashscreen_main_button)!!
        val downloadAllSwitch: CompoundButton = root.findViewById<CompoundButton>(R.id.splashscreen_download_all)!!
        val secondaryButton: Button = root.findViewById<Button>(R.id.splashscreen_secondary_button)!!
    }

    /**
     * States of the download shown by the splash.
     */
    enum class DownloadState {
        IDLE,
        WAITING_CREDENTIALS,
        DEFAULT_CREDENTIALS,
        STORED_CREDENTIALS,
        WAITING_FOR_CONFIRMATION,
        WAITING_FOR_CONFIRMATION_NOT_USABLE,
        DOWNLOADING,
        PAUSED,
        FINISHED
    }

    /**
     * What the download fetches: an update of the data the app requires (its requirement comes
     * from the service locator at start), or every data for an offline use.
     */
    enum class SplashscreenDownloadMode(var downloadMode: DataRequirement, val isUpdate: Boolean) {
        /**
         * FORCE_UPDATE asks for REQUIRED data and counts as an update; OFFLINE_MODE asks for ALL
         * data and does not.
         */
        FORCE_UPDATE(DataRequirement.REQUIRED, true),
        OFFLINE_MODE(DataRequirement.ALL, false);
    }

    /**
     * Follows the download run by the service and shows it on the splash views.
     */
    class DownloadPresenter(@JvmField val activity: SplashScreenActivity) {
        @JvmField
        var downloadMode = SplashscreenDownloadMode.FORCE_UPDATE
        @JvmField
        var state = DownloadState.IDLE
        /**
         * Total given by the service when a step of the download starts.
         */
        @JvmField
        var totalCount = 0

        private var title: String? = null
        private var text: String? = null
        /**
         * Measured against PROGRESS_MAX: for example, 500 fills half the bar.
         */
        private var progress = 0
        /**
         * When true, animate makes the bar indeterminate, and setAnimating also shows the
         * tutorial.
         */
        private var isAnimating = false
        /**
         * animate does nothing while this is false, so values set earlier appear only after
         * setActive(true) and a later animate.
         */
        private var isActive = false

        val serviceListener = ServiceListener()

        /**
         * Receives the events of the service (see [CacheServiceController]).
         */
        inner class ServiceListener : CacheServiceController.ControllerListener {
            @JvmField
            val parent: DownloadPresenter = this@DownloadPresenter

            /**
             * The service starts the download again (automatic retry): the state is read anew.
             */
            fun nextStep() {
                // Retries from the service are ignored while the activity is stopped.
                if (activity.uiState.active) {
                    state = DownloadState.IDLE
                    proceed()
                }
            }
        }

        /**
         * Reads the state of the service and of the cached data, then goes on from there.
         */
        fun proceed() {
            val controller = activity.cacheController
            val service = controller.remoteService
            // A RemoteException while reading the service is logged, and the check falls through
            // to the cached-data status.
            if (service != null && controller.isBound) {
                try {
                    // A download already running in the service is followed as it is
                    if (service.isVisible) {
                        // The service's rootPath and basePath become the title and text, its size
                        // becomes the progress, and isReady makes the bar indeterminate.
                        state = DownloadState.DOWNLOADING
                        setActive(true)
                        setAnimating(this, service.isReady)
                        setTitle(this, service.rootPath)
                        setText(this, service.basePath)
                        setProgress(this, service.size)
                        animate(this, AnimationType.INSTANT)
                        return
                    }
                } catch (exception: RemoteException) {
                    activity.logError(CameraError.ErrorFactory.create(exception).camera)
                }
            }
            // The status is taken for the data requirement of the current mode.
            val status = DataManager.cachedDataStatus().statusFor(downloadMode.downloadMode, true)
            when {
                // The service keeps the point where a download stopped
                controller.requestDownload(downloadMode, activity.logsCallback)
                        || status == CacheStatus.FILES_TO_DOWNLOAD || status == CacheStatus.NEEDS_POST_PROCESS -> {
                    // It goes on in the mode it was started in
                    downloadMode = CustomAppPreferences.getDownloadMode(activity) ?: downloadMode
                    state = DownloadState.PAUSED
                    showMessage(activity.getString(R.string.splashscreen_download_paused), true)
                }
                // Completing opens the app at once.
                status == CacheStatus.OK -> complete(this)
                // An update that is recommended is offered with a skip button; an OUTDATED status
                // requires it, so no skip button appears.
                status == CacheStatus.REFRESH_RECOMMANDED -> {
                    state = DownloadState.WAITING_FOR_CONFIRMATION
                    showMessage(activity.getString(R.string.splashscreen_update_available), true)
                }
                status == CacheStatus.OUTDATED -> {
                    state = DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE
                    showMessage(activity.getString(R.string.splashscreen_update_required), true)
                }
                else -> requestFirstDownload()
            }
        }

        /**
         * Nothing is cached yet: on a metered network the user confirms first.
         */
        private fun requestFirstDownload() {
            // OTHER starts at once without asking; the when has no else, so any other network
            // state does nothing.
            when (NetworkUtil.networkState(activity)) {
                NetworkUtil.NetworkState.OTHER -> startDownload()
                NetworkUtil.NetworkState.MOBILE_CONNECTION -> {
                    state = DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE
                    showMessage(activity.getString(R.string.splashscreen_download_on_mobile), true)
                }
                NetworkUtil.NetworkState.NO_NETWORK -> {
                    // The IDLE state gives the button the Retry label, and pressing it runs
                    // proceed again.
                    state = DownloadState.IDLE
                    showMessage(activity.getString(R.string.splashscreen_no_network), true)
                }
            }
        }

        /**
         * Asks the service to download the data of [downloadMode].
         */
        fun startDownload() {
            // Without a connected service the call does nothing and the state stays as it was.
            val service = activity.cacheController.remoteService ?: return
            // The switch is offered before a download that the user confirms
            if (state == DownloadState.WAITING_FOR_CONFIRMATION || state == DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE) {
                val downloadAll = activity.getViews().downloadAllSwitch.isChecked
                AppPreferences.setBooleanAppParameter(activity, "DOWNLOAD_ALL_SWITCH", downloadAll)
                downloadMode = if (downloadAll) SplashscreenDownloadMode.OFFLINE_MODE else SplashscreenDownloadMode.FORCE_UPDATE
            }
            // The mode is saved so that proceed can resume a paused download in the same mode;
            // complete clears it again.
            CustomAppPreferences.setDownloadMode(activity, downloadMode)
            // reset sets IDLE, which the next line replaces; it also clears the title, text and
            // progress left by an earlier attempt.
            reset(this)
            state = DownloadState.DOWNLOADING
            showMessage(null, false)
            setActive(true)
            setTitle(this, activity.getString(R.string.splashscreen_download_title))
            animate(this, AnimationType.INSTANT)
            try {
                // The service receives the mode's enum name; a RemoteException is only logged, and
                // the views stay in the downloading state.
                service.setPath(downloadMode.name)
            } catch (exception: RemoteException) {
                activity.logError(CameraError.ErrorFactory.create(exception).camera)
            }
        }

        /**
         * The main button acts on the state shown; the secondary one opens the app with the data
         * that is still usable.
         */
        fun onMainButton() {
            // For example, PAUSED resumes through startDownload, while FINISHED or IDLE after an
            // error reads the state again from scratch.
            when (state) {
                DownloadState.WAITING_FOR_CONFIRMATION,
                DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE,
                DownloadState.PAUSED -> startDownload()
                else -> {
                    state = DownloadState.IDLE
                    showMessage(null, false)
                    proceed()
                }
            }
        }

        /**
         * Shows the progress views while a download is followed.
         */
        fun setActive(active: Boolean) {
            isActive = active
            val views = activity.getViews()
            // INVISIBLE keeps the layout space of the bar and title, so the text does not move
            // when they appear.
            views.progressBar.visibility = if (active) View.VISIBLE else View.INVISIBLE
            views.titleView.visibility = if (active) View.VISIBLE else View.INVISIBLE
        }

        /**
         * Shows [message] in the text view, with the main button when [withButton].
         */
        fun showMessage(message: String?, withButton: Boolean) {
            val views = activity.getViews()
            views.textView.text = message
            views.mainButton.visibility = if (withButton) View.VISIBLE else View.GONE
            // The label follows the state at the moment of the call, so callers set state first:
            // PAUSED gives Resume, either confirmation state gives Download, and any other state
            // gives Retry.
            views.mainButton.setText(
                    when (state) {
                        DownloadState.PAUSED -> R.string.splashscreen_resume
                        DownloadState.WAITING_FOR_CONFIRMATION,
                        DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE -> R.string.splashscreen_download
                        else -> R.string.splashscreen_retry
                    }
            )
            // Each call replaces the listeners, so a press always reaches the presenter's current
            // state.
            views.mainButton.setOnClickListener(FunctionClickListener { onMainButton() })
            // The download-all switch is offered only alongside a confirmation prompt.
            views.downloadAllSwitch.visibility = if (withButton && (state == DownloadState.WAITING_FOR_CONFIRMATION
                            || state == DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE)) View.VISIBLE else View.GONE
            // Only an update that is not required can be skipped
            views.secondaryButton.visibility =
                    if (withButton && state == DownloadState.WAITING_FOR_CONFIRMATION) View.VISIBLE else View.GONE
            // Skipping opens the app with the data already cached, just as a completed download
            // would.
            views.secondaryButton.setOnClickListener(FunctionClickListener { complete(this) })
        }

        companion object {
            /**
             * Puts the title, text and progress held by the presenter into the views.
             */
            @JvmStatic
            fun animate(presenter: DownloadPresenter, mode: AnimationType) {
                // Nothing is written while the progress views are inactive.
                if (!presenter.isActive) return
                val views = presenter.activity.getViews()
                views.titleView.text = presenter.title
                views.textView.text = presenter.text
                val progressBar = views.progressBar
                progressBar.isIndeterminate = presenter.isAnimating
                progressBar.max = PROGRESS_MAX
                // For example, a progress of 250 against the max of 1000 fills a quarter of the
                // bar; ANIMATE animates the change and INSTANT jumps to it.
                progressBar.setProgress(presenter.progress, mode == AnimationType.ANIMATE)
            }

            /**
             * The data is ready: the splash opens the app.
             */
            @JvmStatic
            fun complete(presenter: DownloadPresenter) {
                presenter.state = DownloadState.FINISHED
                // Clearing the saved mode means a later PAUSED resume does not pick up this
                // finished mode.
                CustomAppPreferences.setDownloadMode(presenter.activity, null)
                presenter.isAnimating = false
                // Uses the bar's current max, which animate sets to PROGRESS_MAX once it has run
                // while active.
                presenter.progress = presenter.activity.getViews().progressBar.max
                animate(presenter, AnimationType.INSTANT)
                presenter.activity.tutorial.hideTutorial()
                presenter.activity.openApp()
            }

            @JvmStatic
            fun reset(presenter: DownloadPresenter) {
                // Does not touch isActive or downloadMode; callers change those separately.
                presenter.state = DownloadState.IDLE
                presenter.totalCount = 0
                presenter.progress = 0
                presenter.isAnimating = false
                presenter.title = null
                presenter.text = null
            }

            @JvmStatic
            fun setAnimating(presenter: DownloadPresenter, animating: Boolean) {
                // Only the switch to true acts on the tutorial; false does not hide it.
                presenter.isAnimating = animating
                // The tutorial keeps the user company during the long steps
                if (animating) presenter.activity.tutorial.displayTutorial()
            }

            @JvmStatic
            fun setProgress(presenter: DownloadPresenter, progress: Int) {
                presenter.progress = progress
            }

            @JvmStatic
            fun setText(presenter: DownloadPresenter, text: String?) {
                presenter.text = text
            }

            @JvmStatic
            fun setTitle(presenter: DownloadPresenter, title: String?) {
                presenter.title = title
            }
        }
    }

    companion object {
        /**
         * The service reports progress in tenths of a percent.
         */
        private const val PROGRESS_MAX = 1000
        private const val EXTRA_DOWNLOAD_MODE = "DOWNLOAD_MODE"

        /**
         * Download mode of the last splash, used again when none is given.
         */
        var launchMode: SplashscreenDownloadMode? = null

        /**
         * Opens the splash over the current task, for the mode kept from the last launch.
         */
        @JvmStatic
        fun start(activity: Activity) {
            launch(null, activity)
        }

        /**
         * Opens the splash for [downloadMode] (or the mode kept from the last launch when null),
         * for a result when [requestCode] is not negative.
         */
        @JvmStatic
        fun launch(downloadMode: SplashscreenDownloadMode?, activity: Activity, extras: Bundle? = null, requestCode: Int = -1) {
            val intent = Intent(activity, SplashScreenActivity::class.java)
            // Without a request code the splash replaces the whole task; with one it is stacked on
            // the caller so that a result can come back.
            if (requestCode < 0) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            if (downloadMode != null) intent.putExtra(EXTRA_DOWNLOAD_MODE, downloadMode.name)
            if (extras != null) intent.putExtras(extras)
            if (requestCode >= 0) activity.startActivityForResult(intent, requestCode)
            else activity.startActivity(intent)
        }

        /**
         * Shows [error] on the splash; a fatal error stops the download display and offers to
         * try again, others (such as the countdown of an automatic retry) leave it running.
         */
        @JvmStatic
        fun showError(activity: SplashScreenActivity, error: CameraError.SplashScreenEvent, isFatal: Boolean) {
            // A hidden event is only logged
            if (DisplayedSwitchMaps.visibilitySwitchMap[error.visibility.ordinal] == 1) {
                // A fatal error empties the bar, resets the presenter to IDLE and hides the
                // progress views. Because of that reset, the button shown below is labelled Retry
                // and runs proceed again.
                val presenter = activity.presenter
                if (isFatal) {
                    clearProgress(activity)
                    DownloadPresenter.reset(presenter)
                    presenter.setActive(false)
                    // Without its skip button the error leaves the user nothing to do
                    presenter.showMessage(error.message, error.skipButton)
                } else {
                    // A non-fatal error replaces only the text; the state, progress and buttons
                    // stay as they were.
                    activity.getViews().textView.text = error.message
                }
            }
            // close runs for every event, whether it was shown or not.
            error.close()
        }

        /**
         * Empties the progress bar.
         */
        @JvmStatic
        fun clearProgress(activity: SplashScreenActivity) {
            val progressBar = activity.getViews().progressBar
            // The indeterminate mode is turned off first so that the bar shows the empty progress.
            progressBar.isIndeterminate = false
            progressBar.progress = 0
        }
    }
}
