/*
 * Decides which screen the app opens on at launch. It waits until the cache, the deep link, ARCore
 * installation and, for start modes that need it, the camera permission are all ready. Each
 * readiness callback re-runs handleCurrentState, which returns early until every gate passes and
 * then either opens home or the configurator, or processes the deep link. attach must come first:
 * it resets the gates, restores the persisted link and starts the ARCore and Branch checks. detach
 * cancels pending work and drops the activity, so late callbacks do nothing. Deep links are plain
 * strings whose parameters the companion helpers read by text search.
 */
package com.talrerel.osmose.android.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.activities.base.HomeActivity
import app.cache.SubscriptionRegistry
import app.configurator.android.ConfiguratorController
import app.analytics.Analytics
import app.analytics.Analytics2
import app.datalayer.DataLayer
import app.ui.util.ArCoreInstaller
import app.ui.util.CategoryCatalogLoader
import app.ui.util.DeepLinkCallback
import app.ui.util.DeepLinkTimeout
import app.ui.util.JobManager
import app.ui.util.SubscribeAction
import app.ui.util.SubscribeFurnitureAction
import app.errors.ArgumentException
import app.permission.camera.PermissionManager
import app.preferences2.AppPreferences
import app.util.AppUtils
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.maga.R
import catalog.logs.CameraError.ErrorFactory
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.branch.referral.Branch
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Coordinates the operations required to open the app : cache, deep link, ARCore and permissions.
 * Opens the Activity to start accordingly.
 */
class AppOpeningManager : DefaultLifecycleObserver {

    @Suppress("unused")
    companion object {
        private const val TIME_OUT_JOB_KEY = "DEEP_LINK_TIMEOUT_JOB"

        /**
         * Used on the plain start path and for home-opening links. When helpers expose activity
         * callbacks, the activity is handed to them instead. Otherwise the start mode is computed
         * with no deep link, so only HOME or CONFIGURATOR can come out, and
         * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing HomeActivity in the
         * task.
         */
        fun openAppFromSplashscreen(
                activity: Activity
        ) {
            if (TalrerelApplication.helpers.hasActivityCallbacks()) {
                TalrerelApplication.helpers.activityCallbacks!!.onActivityCreated(activity)
            } else {
                val startMode = getStartMode(activity, null)
                when (startMode) {
                    StartMode.HOME, StartMode.DEEP_LINK_NO_PERMISSION, StartMode.DEEP_LINK_WITH_PERMISSION -> {
                        val home = HomeActivity.intent(activity)
                        home.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        LinkActivity.launch(activity, home)
                        activity.startActivity(home)
                    }
                    StartMode.CONFIGURATOR -> ConfiguratorController.getInstance(activity).launchConfigurator()
                    else -> throw IllegalArgumentException("Unsupported start mode : $startMode")
                }
            }
        }

        /**
         * The string is URL-decoded first, so an escaped key is found too. The two characters
         * right after the key are skipped: if the key ends at index 20, the result starts at index
         * 22. Returns null for null input or when the key is absent. URLDecoder throws
         * IllegalArgumentException on a malformed escape, which checkDeepLinkOnStart catches.
         */
        fun extractDeepLinkPath(s: String?): String? {
            if (s == null) return null

            val value = URLDecoder.decode(s, "UTF-8")
            val pos = value.indexOf("\$deeplink_path")
            if (pos == -1) {
                return null
            }
            val fromIndex = pos + "\$deeplink_path".length
            return value.substring(fromIndex + 2)
        }

        /**
         * Reads the deepLinkType parameter; a missing or unknown value maps to NOT_RECOGNIZED.
         */
        fun getDeepLinkType(
                deepLink: String
        ): DeepLinkType {
            return DeepLinkType.fromUriValue(getParameter(deepLink, "deepLinkType"))
        }

        /**
         * With no link, the no_app_navigation resource picks CONFIGURATOR over HOME, and context
         * must then be non-null. With a link, only furniture_opening needs the camera permission;
         * every other type, unknown ones included, gives DEEP_LINK_NO_PERMISSION.
         */
        fun getStartMode(
                context: Context?,
                deepLink: String?
        ): StartMode {
            if (deepLink == null) {
                return if (context!!.resources.getBoolean(R.bool.no_app_navigation)) StartMode.CONFIGURATOR else StartMode.HOME
            } else {
                val deepLinkType = getDeepLinkType(deepLink)
                return when (deepLinkType) {
                    DeepLinkType.FURNITURE_OPENING -> StartMode.DEEP_LINK_WITH_PERMISSION
                    else -> StartMode.DEEP_LINK_NO_PERMISSION
                }
            }
        }

        @Suppress("MemberVisibilityCanBePrivate")
        fun getLongParameter(
                deepLink: String,
                parameterKey: String
        ): Long? {
            // A value that is not a whole number, such as "12a", yields null rather than an error,
            // so callers treat it like a missing parameter.
            return getParameter(deepLink, parameterKey)?.let {
                try {
                    it.toLong()
                } catch (ignored: NumberFormatException) {
                    null
                }
            }
        }

        /**
         * For "x?deepLinkType=category_opening&categoryId=42", the key categoryId skips
         * "categoryId=" and leaves "42". The key deepLinkType leaves
         * "category_opening&categoryId=42", which is cut at & to "category_opening". A key
         * followed only by its separator leaves an empty string, which dropLastWhile removes, so
         * the result is null.
         */
        fun getParameter(
                deepLink: String,
                parameterKey: String
        ): String? {
            // The search is plain text: the first place the key text appears in the link is used.
            val pos = deepLink.indexOf(parameterKey)
            if (pos == -1) {
                return null
            }
            // Skip the key and the character following it
            val substring = deepLink.substring(pos + parameterKey.length + 1)
            // The value ends at the next parameter
            return substring.split("&".toRegex()).dropLastWhile { it.isEmpty() }.firstOrNull()
        }

        /**
         * An explicit $deeplink_path entry wins. Otherwise each key is passed to
         * extractDeepLinkPath, and the first key in iteration order that yields a path is
         * returned. Null params yield null.
         */
        fun getDeepLinkFromParams(
                paramsMap: JSONObject?
        ): String? {
            if (paramsMap == null) {
                return null
            }

            var deepLinkPath: String? = null
            // First try if the property is set
            if (paramsMap.has("\$deeplink_path")) {
                deepLinkPath = paramsMap.getString("\$deeplink_path")
            } else {
                // Otherwise look for the path in the keys
                val iterator = paramsMap.keys()
                while (iterator.hasNext()) {
                    val current: String = iterator.next()
                    val href = extractDeepLinkPath(current)
                    if (href != null) {
                        return href
                    }
                }
            }

            return deepLinkPath
        }

        /**
         * This and handleError below forward to the given manager's instance methods.
         */
        fun onDeepLinkReady(manager: AppOpeningManager, deepLink: String?, error: Throwable?) {
            manager.onDeepLinkReady(deepLink, error)
        }

        fun handleError(manager: AppOpeningManager, throwable: Throwable) {
            manager.handleError(throwable)
        }
    }

    /**
     * Null until attach and again after detach. Each use in this class checks it for null and
     * stops or falls back, so callbacks arriving after detach do nothing.
     */
    var activity: FragmentActivity? = null

    /**
     * isCacheReady, isDeepLinkReady and isPermissionReady are the gates read by
     * handleCurrentState; attach resets all three.
     */
    private var isCacheReady = false

    /**
     * deepLinkError is used only when origin is DEEP_LINK and no link arrived.
     */
    private var deepLink: String? = null
    private var deepLinkError: Throwable? = null
    internal var isDeepLinkReady = false

    private var isPermissionReady = false

    /**
     * Handler() binds to the looper of the thread that creates the manager; detach clears all its
     * pending callbacks and messages.
     */
    val handler = Handler()
    /**
     * Opener streams started for deep links are registered here under keys and disposed in detach.
     */
    internal val subscriptions = SubscriptionRegistry()
    private val deepLinkManager = DeepLinkListener()
    private val arCoreInstaller = ArCoreInstaller(this)

    /**
     * With no deep link, APP_START opens the app normally, while DEEP_LINK reports an error.
     */
    private var origin = Origin.APP_START
    /**
     * Holds the deep link timeout job under TIME_OUT_JOB_KEY so it can be cancelled.
     */
    private val jobs = JobManager()

    /**
     * Must run before any readiness callback. It registers for the activity's lifecycle, resets
     * every gate and the ARCore installer, and restores the link and received flag persisted by
     * onDeepLinkReady, so a link received before a new attach is not lost. It then starts the
     * ARCore compatibility check and the deep link lookup.
     */
    fun attach(
            activity: FragmentActivity,
            origin: Origin
    ) {
        this.activity = activity
        this.activity?.lifecycle?.addObserver(this)
        this.origin = origin

        // Reset
        isCacheReady = false
        isDeepLinkReady = false
        isPermissionReady = false
        arCoreInstaller.reset()
        deepLink = null

        // Data load
        deepLink = AppPreferences.getStringAppParameter(activity, "DEEP_LINK_URI")
        // An empty stored value, as written once a link is consumed, counts as no link.
        deepLink = if (deepLink != null && deepLink.isNullOrEmpty())
            null
        else
            deepLink
        isDeepLinkReady = AppPreferences.getBooleanAppParameter(activity, "DEEP_LINK_RECEIVED")

        // AR CORE
        arCoreInstaller.checkArCoreCompatibility()

        // Deep link
        deepLinkManager.checkDeepLinkOnStart()
    }

    /**
     * Any callback arriving after this finds activity null and returns early, and the timeout job
     * can no longer fire.
     */
    fun detach() {
        subscriptions.disposeAll()
        jobs.cancelAll()
        activity?.lifecycle?.removeObserver(this)
        handler.removeCallbacksAndMessages(null)
        this.activity = null
    }

    /**
     * Runs on each resume, so installation is requested again until installStateReady turns true.
     */
    override fun onResume(owner: LifecycleOwner) {
        if (!arCoreInstaller.compatibilityChecked) return

        // AR CORE
        if (!arCoreInstaller.installStateReady) arCoreInstaller.requestInstallation()
    }

    /**
     * Does not set isPermissionReady itself: handleCurrentState asks PermissionManager again and
     * passes the gate only when that returns true.
     */
    fun onPermissionReady() {
        handleCurrentState()
    }

    fun onCacheReady() {
        isCacheReady = true
        handleCurrentState()
    }

    // Private methods

    private fun handleCurrentState() {
        // Called by every readiness callback. It returns early until the activity is attached and
        // the cache, deep link and ARCore are all ready, so the order in which the callbacks
        // arrive does not matter.
        val activity = this.activity ?: return
        if (!isCacheReady || !isDeepLinkReady || !arCoreInstaller.installStateReady) return
        // On success the lambda sets the flag and re-enters, getting past this gate. For example,
        // a link with deepLinkType=furniture_opening gives DEEP_LINK_WITH_PERMISSION, so the
        // camera is requested. If requestCamera returns false, the method stops and waits for
        // onPermissionReady.
        if (!isPermissionReady) {
            // The camera permission is only asked for when the start mode needs it
            val onPermissionGranted = {
                isPermissionReady = true
                handleCurrentState()
            }
            when (getStartMode(activity, deepLink)) {
                StartMode.HOME, StartMode.DEEP_LINK_NO_PERMISSION -> onPermissionGranted()
                StartMode.CONFIGURATOR, StartMode.DEEP_LINK_WITH_PERMISSION ->
                    if (PermissionManager.requestCamera(activity, null)) onPermissionGranted()
            }
            return
        }
        // AR is required to start the App
        val availableVisualisationModes = AppPreferences.getAvailableVisualizationModes(activity)
        // When the resource demands AR and the stored visualisation modes lack it, the app shows a
        // message and closes instead of routing.
        if (activity.resources.getBoolean(R.bool.ar_required_for_app_start) && !availableVisualisationModes.contains(Mode3d.AR)) {
            Toast.makeText(activity, R.string.ar_required_cannot_start, Toast.LENGTH_LONG).show()
            activity.finish()
            return
        }
        // The persisted link is cleared before routing so that a later attach does not replay it.
        AppPreferences.setStringAppParameter(activity, "DEEP_LINK_URI", "")
        AppPreferences.setBooleanAppParameter(activity, "DEEP_LINK_RECEIVED", false)

        if (deepLink != null) {
            // Both values are mutable properties that cannot be smart-cast, so they are re-read
            // with ?: return.
            processDeepLink(this.activity ?: return, deepLink ?: return)
        } else {
            when (origin) {
                Origin.APP_START -> {
                    val currentActivity = this.activity ?: return
                    // When StartupPreloader is enabled, it takes over the start. Otherwise the
                    // start event is sent, the next screen opens with a fade, and the splash
                    // activity finishes unless activity callbacks took it over.
                    if (StartupPreloader.isEnabled) {
                        StartupPreloader.preload(subscriptions, PreloadFinishedCallback, null, currentActivity)
                    } else {
                        Analytics.sendBasicEvent(Analytics2.EventActions.START)
                        openAppFromSplashscreen(currentActivity)
                        currentActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        if (!TalrerelApplication.helpers.hasActivityCallbacks()) {
                            currentActivity.finish()
                        }
                    }
                }
                // A DEEP_LINK origin with no link is a failure: the error from the deep link
                // lookup is reported, or a NullPointerException when there was none.
                Origin.DEEP_LINK -> handleError(deepLinkError ?: NullPointerException("No deep link to open ! "))
            }
        }
    }

    /**
     * Each link type checks its parameters and sends any failure through handleError, which closes
     * the activity. Valid links register their opener under the same key,
     * AndroidConfiguratorOpener. For example,
     * deepLinkType=datasheet_opening&catalogId=3&furnitureRef=AB passes with furnitureId null,
     * because a catalog id plus either an id or a ref is enough.
     */
    private fun processDeepLink(
            activity: Activity,
            deepLink: String
    ) {
        when (getDeepLinkType(deepLink)) {
            DeepLinkType.CATEGORY_OPENING -> {
                val categoryId = getLongParameter(deepLink, "categoryId") ?: run {
                    handleError(ArgumentException(AppUtils.getString(activity, R.string.error_wrong_link)))
                    return
                }
                subscriptions.add("AndroidConfiguratorOpener", CategoryCatalogLoader(this, categoryId))
            }
            DeepLinkType.HOME_OPENING -> {
                // Home links are rejected when the app runs with no_app_navigation.
                if (activity.resources.getBoolean(R.bool.no_app_navigation)) {
                    handleError(ArgumentException(AppUtils.getString(activity, R.string.error_wrong_link)))
                    return
                } else {
                    openAppFromSplashscreen(this.activity ?: return)
                }
            }

            DeepLinkType.DATASHEET_OPENING -> {
                val catalogId = getLongParameter(deepLink, "catalogId")
                val furnitureId = getLongParameter(deepLink, "furnitureId")
                val furnitureRef = getParameter(deepLink, "furnitureRef")

                if (catalogId == null || (furnitureId == null && furnitureRef == null)) {
                    handleError(ArgumentException(AppUtils.getString(activity, R.string.error_wrong_link)))
                    return
                }

                val biFurniture = furnitureExtractor(catalogId, furnitureId, furnitureRef)
                subscriptions.add("AndroidConfiguratorOpener", SubscribeFurnitureAction(this, biFurniture))
            }

            DeepLinkType.FURNITURE_OPENING -> {
                val catalogId = getLongParameter(deepLink, "catalogId")
                val furnitureId = getLongParameter(deepLink, "furnitureId")
                val furnitureRef = getParameter(deepLink, "furnitureRef")

                if (catalogId == null || (furnitureId == null && furnitureRef == null)) {
                    handleError(ArgumentException(AppUtils.getString(activity, R.string.error_wrong_link)))
                    return
                }

                // Store the external token given by the link
                val externalTokenId = getParameter(deepLink, "external_token_id")
                // An absent token is stored as an empty string, replacing any token stored by a
                // previous link.
                AppPreferences.setStringAppParameter(activity, "EXTERNAL_TOKEN_ID", externalTokenId ?: "")

                val biFurniture = furnitureExtractor(catalogId, furnitureId, furnitureRef)
                // Unlike datasheet links, furniture links use SubscribeAction and reach this point
                // only after the camera permission step, since their start mode is
                // DEEP_LINK_WITH_PERMISSION.
                subscriptions.add("AndroidConfiguratorOpener", SubscribeAction(this, biFurniture))
            }

            DeepLinkType.NOT_RECOGNIZED -> {
                handleError(ArgumentException(AppUtils.getString(activity, R.string.error_wrong_link)))
            }
        }
    }

    /**
     * Loads the catalog on the io scheduler and turns an empty result into a catalog-not-found
     * error. It then looks up the furniture by id, or by reference when there is no id, turns an
     * empty lookup into a furniture-not-found error, and delivers the result on the main thread.
     * Nothing runs until subscribed. The wrong-link message is resolved now, falling back to fixed
     * text if the activity is gone.
     */
    private fun furnitureExtractor(
            catalogId: Long,
            furnitureId: Long?,
            furnitureRef: String?
    ): Single<Furniture> {
        if (furnitureId == null && furnitureRef == null) {
            throw IllegalArgumentException("Cannot get furniture without info")
        }

        val wrongLink = this.activity?.let { AppUtils.getString(it, R.string.error_wrong_link) } ?: "Wrong link"
        return DataLayer.instance.catalogs().get(catalogId)
                .subscribeOn(Schedulers.io())
                .switchIfEmpty(CatalogNotFoundOnSubscribe(wrongLink, catalogId))
                .flatMap(FurnitureLookupFunction(furnitureId, furnitureRef), false, Flowable.bufferSize(), Flowable.bufferSize())
                .switchIfEmpty(FurnitureNotFoundOnSubscribe(furnitureId, furnitureRef, wrongLink))
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Re-runs the state check once the ARCore install state is ready.
     */
    fun onARCoreInstallStateReady() {
        handleCurrentState()
    }

    /**
     * The error is always reported; showing it and finishing happen only while an activity is
     * attached.
     */
    fun handleError(throwable: Throwable) {
        ErrorFactory.create(throwable).camera.report()
        activity?.let {
            it.runOnUiThread(ActiveCallError(it, throwable))
            it.finish()
        }
    }

    /**
     * Cancels the timeout first so it cannot fire after the real result. A null link keeps any
     * link restored by attach. The link and received flag are persisted so that a new attach can
     * pick them up before routing happens.
     */
    fun onDeepLinkReady(
            deepLink: String?,
            error: Throwable?
    ) {
        jobs.cancel(TIME_OUT_JOB_KEY)
        isDeepLinkReady = true
        this.deepLink = deepLink ?: this.deepLink
        deepLinkError = error

        activity?.let {
            AppPreferences.setStringAppParameter(it, "DEEP_LINK_URI", deepLink ?: "")
            AppPreferences.setBooleanAppParameter(it, "DEEP_LINK_RECEIVED", isDeepLinkReady)
        }

        handleCurrentState()
    }

    // Classes
    enum class Origin { APP_START, DEEP_LINK }

    /**
     * uriValue is the text carried in the deepLinkType parameter.
     */
    enum class DeepLinkType(val uriValue: String) {
        NOT_RECOGNIZED("default"),
        CATEGORY_OPENING("category_opening"),
        DATASHEET_OPENING("datasheet_opening"),
        FURNITURE_OPENING("furniture_opening"),
        HOME_OPENING("home_opening");

        companion object {
            /**
             * Case-insensitive match: "Category_Opening" gives CATEGORY_OPENING. Null, empty or
             * unknown text gives NOT_RECOGNIZED, as does the literal "default".
             */
            fun fromUriValue(
                    uriValue: String?
            ): DeepLinkType {
                uriValue?.let {
                    if (uriValue.isNotEmpty()) {
                        for (e in values()) {
                            if (e.uriValue.equals(uriValue, ignoreCase = true)) {
                                return e
                            }
                        }
                    }
                }
                return NOT_RECOGNIZED
            }
        }
    }

    enum class StartMode { CONFIGURATOR, DEEP_LINK_NO_PERMISSION, DEEP_LINK_WITH_PERMISSION, HOME; }

    /**
     * An inner class, so it reads the manager's current activity and jobs at call time; it is
     * created before attach sets the activity.
     */
    inner class DeepLinkListener {

        val manager: AppOpeningManager
            get() = this@AppOpeningManager

        private fun outerActivity(): FragmentActivity? {
            return activity
        }

        private fun outerJobs(): JobManager {
            return jobs
        }

        /**
         * Each early exit calls onDeepLinkReady so the deep link gate is not left closed. With no
         * activity it passes an error; with Branch disabled it passes neither a link nor an error.
         */
        fun checkDeepLinkOnStart() {
            val outerActivity = outerActivity()

            if (outerActivity == null) {
                onDeepLinkReady(null, NullPointerException("No linked activity in deep link manager."))
                return
            }

            if (!outerActivity.resources.getBoolean(R.bool.is_branch_enabled)) {
                onDeepLinkReady(null, null)
                return
            }

            var customRoute: String? = null
            // Only LinkActivity uses its intent data as a route. An encoded $deeplink_path in that
            // data is reduced to the path. If decoding throws, the error is reported and the raw
            // data string is kept.
            if (outerActivity.javaClass == LinkActivity::class.java) {
                customRoute = outerActivity.intent.dataString

                if (customRoute != null && customRoute.contains("\$deeplink_path")) {
                    try {
                        customRoute = extractDeepLinkPath(customRoute)
                    } catch (unsupportedEncodingException: UnsupportedEncodingException) {
                        ErrorFactory.create(unsupportedEncodingException).camera.report()
                    } catch (illegalArgumentException: IllegalArgumentException) {
                        ErrorFactory.create(illegalArgumentException).camera.report()
                    }
                }
            }
            // Otherwise, the data string is used only when it starts with the QR code protocol
            // string.
            if (customRoute == null) {
                val dataString = outerActivity.intent.dataString
                customRoute = if (dataString != null && dataString.startsWith(AppUtils.getString(outerActivity, R.string.qr_code_protocol))) dataString else null
            }
            // Initialize Branch API
            Branch.getInstance().initSession(DeepLinkCallback(customRoute, outerActivity, this), outerActivity.intent.data, outerActivity)
            // Stops waiting for the deep link when the timeout is reached
            // Timeout job is registered under a fixed key so onDeepLinkReady and detach can cancel
            // it.
            val timeOutJob = GlobalScope.launch(Dispatchers.Main, CoroutineStart.DEFAULT) {
                DeepLinkTimeout(this@DeepLinkListener).run()
            }
            outerJobs().set(TIME_OUT_JOB_KEY, timeOutJob)
        }
    }
}
