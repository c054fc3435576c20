/*
 * Runs a bound Android service that fills the local cache: it downloads API endpoints one after
 * another, using a server diff when an endpoint allows it, then post-processes the database or
 * downloads files, and reports progress to a bound callback and to a notification. Clients reach
 * it only through the binder, which starts downloads by mode name, stops them, reads progress
 * fields and triggers logout. Work moves between refreshCache, startPostProcess and
 * startFileDownload through consumer and runnable objects that receive this service and call its
 * internal members. Flags such as isDownloading, isPreparingDownload, wasPostProcessing,
 * hasFinishedApiDownload and lastApi record where a download stopped, so startDownload can resume
 * it. Failures go to sendErrorToApp, which restarts at once, runs a ten-second countdown retry, or
 * reports the error.
 */
package com.talrerel.osmose.android.services

import android.app.Service
import android.content.Intent
import android.database.sqlite.SQLiteConstraintException
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.RemoteException
import android.os.StatFs
import android.util.Log
import app.util.AppUtils
import com.google.common.base.Optional
import app.preferences2.AppPreferences
import app.cache2.CacheInterface
import app.cache2.CacheServiceCallback
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import api.connexion.APIConnexion
import api.connexion.Api
import api.connexion.DateCacher
import api.connexion.IdsAndDateMapper
import api.connexion.LongDateMapper
import app.ui.util.ErrorMapper
import com.talrerel.osmose.android.maga.R
import app.preferences.CustomAppPreferences
import app.api.plan.ApiPlan
import app.api.plan.ApiCacheDownloader
import app.api.plan.DownloadState
import app.api.plan.ProgressListener
import catalog.logs.CameraError
import catalog.logs.CameraError.ErrorFactory
import com.talrerel.osmose.core.controller.error.ErrorHandler
import errors.CodedException
import errors.ErrorCodeException
import com.talrerel.osmose.core.controller.exceptions.FatalException
import errors.LoginException
import errors.NotEnoughSpaceException
import com.talrerel.osmose.core.controller.exceptions.ServerException
import errors.unwrap
import app.cache.FileDownloader
import app.cache.SubscriptionRegistry
import app.cache.download.DelayedStopRunnable
import app.cache.download.DownloadFinishConsumer
import app.cache.download.DownloadNotifier
import app.cache.download.FullDownloadCheckMapper
import app.cache.download.FullDownloadContext
import app.cache.download.FullDownloadErrorConsumer
import app.cache.download.NextEndpointRunnable
import app.cache.download.PostProcessConsumer
import app.cache.download.PostProcessContext
import app.cache.download.PostProcessErrorConsumer
import app.cache.download.RefreshErrorConsumer
import app.cache.download.RefreshProgressConsumer
import app.cache.download.ServiceActionRunnable
import app.cache.download.ShowErrorConsumer
import app.cache.download.SplashRefreshContext
import app.cache.download.StopTimingContext
import app.database.DataManager
import app.binding.lookup.CacheStatus
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Date
import app.configuration.DataRequirement
import app.function.Consumer
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.util.ArrayList

/**
 * Implements ErrorHandler through onError and ProgressListener through onProgress; onBind returns
 * the binder field, so clients talk to the service only through CacheInterface.
 */
class CacheService : Service(), ErrorHandler, ProgressListener {

    /**
     * The single bound listener; every call to it catches RemoteException, and notifyError and
     * onDownloadFinished fall back to the notification when it is null or the call fails.
     */
    internal var callback: CacheServiceCallback? = null
    /**
     * True when the last progress came from updateSyncNotification and false when it came from
     * onProgress; exposed through isReady.
     */
    private var isDownloadingFromApi = false
    /**
     * Last progress value; the API-step text shows currentStep / 10, so 455 is shown as "45%".
     */
    private var currentStep: Int = 0
    private var lastDownloadTextPercentage: String? = null
    private var lastDownloadMessage: String? = null
    private var notification: DownloadNotifier? = null
    private var isDownloading = false
    internal var isPreparingDownload = false
    internal var hasFinishedApiDownload = false
    internal var isPostProcessing = false
    internal var wasPostProcessing = false
    /**
     * Last value sent by updateSyncNotification; it is 0 right after a start notification and is
     * not cleared by resetDownloadValues.
     */
    private var lastProgress: Int = 0
    /**
     * Present only while isDownloading is true, because setIsDownloading(false) clears it;
     * prepareDownload calls get() on it and needs it present.
     */
    private var downloadMode: Optional<SplashScreenActivity.SplashscreenDownloadMode> = Optional.absent()
    /**
     * Endpoint being refreshed, kept after an authorized error so the next startDownload resumes
     * from it instead of the first endpoint.
     */
    internal var lastApi: Optional<APIEndpoint> = Optional.absent()
    /**
     * Counts immediate restarts in sendErrorToApp; once it passes 3 it is reset and the countdown
     * or report path is used instead.
     */
    internal var successiveErrorCount: Int = 0
    /**
     * Time of the latest error; startDownload drops a pending endpoint when this is more than one
     * hour old.
     */
    private var lastErrorTimestamp: Optional<Long> = Optional.absent()
    /**
     * Start of the ten-minute automatic retry window; cleared by cancelAutomaticResume and
     * stopDownload so a new window starts afresh.
     */
    private var firstErrorTimestamp: Optional<Long> = Optional.absent()
    /**
     * Set by logout and exposed through isDirty.
     */
    internal var isLoginOut = false

    /**
     * Download work is disposed on every stop and error, while otherSubscriptions is disposed only
     * in onDestroy and onTaskRemoved, so logout work outlives stopDownload.
     */
    private val downloadSubscriptions = SubscriptionRegistry()
    private val otherSubscriptions = SubscriptionRegistry()

    /**
     * Handler on the creating thread that runs the retry countdown;
     * removeCallbacksAndMessages(null) cancels every pending countdown step at once.
     */
    private val handler = Handler()

    /**
     * Decides in sendErrorToApp whether resume state is kept and retries are allowed: during the
     * API step only when FULL_DOWNLOAD is set or cached JSON is enabled, otherwise while
     * post-processing or downloading.
     */
    private fun isPauseAuthorized(): Boolean =
            if (isPreparingDownload) {
                AppPreferences.getBooleanAppParameter(this@CacheService, "FULL_DOWNLOAD")
                        || Model.controller().isCachedJsonEnabled
            } else isPostProcessing || isDownloading

    override fun onBind(intent: Intent): IBinder? = binder

    override fun onCreate() {
        // The notifier is created first because most members use notification!! and would throw if
        // it were null.
        notification = DownloadNotifier(this)
        super.onCreate()
        Log.d("CacheService", "Service created")
    }

    /**
     * Passes true, which wipes the whole database and the login data through stopDownload, only
     * when a download is running and required data is still EMPTY; otherwise only the current
     * endpoint may be deleted.
     */
    override fun onDestroy() {
        Log.d("CacheService", "Service destroyed")
        stopDownload(
                isDownloading &&
                        DataManager.cachedDataStatus().statusFor(DataRequirement.REQUIRED, true) == CacheStatus.EMPTY
        )
        otherSubscriptions.disposeAll()
        super.onDestroy()
    }

    /**
     * Asks the system to restart the service and redeliver the last intent if it is killed; no
     * command is handled here.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int = START_REDELIVER_INTENT

    /**
     * Same teardown as onDestroy, run when the user removes the task.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        Log.d("CacheService", "Service task removed")
        stopDownload(
                isDownloading &&
                        DataManager.cachedDataStatus().statusFor(DataRequirement.REQUIRED, true) == CacheStatus.EMPTY
        )
        otherSubscriptions.disposeAll()
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Sends the error and its fatal flag to the callback and stops the notification; with no
     * callback, or when the call throws RemoteException, the error is mapped and shown through
     * onError instead.
     */
    internal fun notifyError(error: Throwable, isFatal: Boolean) {
        if (callback != null) {
            try {
                callback!!.onResult(Bundle().apply {
                    putSerializable("THROWABLE_KEY", error)
                    putBoolean("IS_FATAL_KEY", isFatal)
                })
                notification!!.stop(this@CacheService, true)
                return
            } catch (ignored: RemoteException) {
            }
        }
        onError(ErrorMapper.mapError(error, this@CacheService))
    }

    /**
     * Reports the mapped event and switches the notification to its failure state.
     */
    override fun onError(error: CameraError.SplashScreenEvent) {
        error.report()
        notification!!.showFailure(this@CacheService)
    }

    /**
     * Clears every download flag and saved size before telling the callback; the notification
     * shows success only if onCacheReady went through, otherwise failure.
     */
    internal fun onDownloadFinished() {
        setIsDownloading(false)
        isPreparingDownload = false
        isPostProcessing = false
        wasPostProcessing = false
        resetDownloadValues()
        resetSavedDocumentSize()
        CustomAppPreferences.setVisualizationMode(applicationContext, null)
        var isRestartSent = false
        if (callback != null) {
            try {
                callback!!.onCacheReady()
                isRestartSent = true
            } catch (ignored: RemoteException) {
            }
        }
        if (isRestartSent) notification!!.finishDownload(this)
        else notification!!.showFailure(this)
    }

    /**
     * API-step progress, ignored unless a download is running. A start creates a foreground
     * notification and stores 0 as lastProgress; later calls update the notification without text.
     * For example textPercentage 455 sends "45%" to the callback.
     */
    internal fun updateSyncNotification(isStart: Boolean, textPercentage: Int) {
        if (isDownloading) {
            val message = AppUtils.getString(this, R.string.synchronization)
            isDownloadingFromApi = true
            lastDownloadMessage = message
            currentStep = textPercentage
            lastDownloadTextPercentage = "${currentStep / 10}%"
            if (callback != null) {
                try {
                    callback!!.onPageUpdated(message, lastDownloadTextPercentage, textPercentage)
                } catch (ignored: RemoteException) {
                }
            }
            var progress = textPercentage
            if (isStart) {
                notification!!.createNotification(this, message)
                notification!!.foreground = true
                progress = 0
            } else notification!!.updateProgress(this, message, null, textPercentage)
            lastProgress = progress
        }
    }

    /**
     * Clears the values that the binder getters expose, so clients see no stale text after a stop
     * or error.
     */
    private fun resetDownloadValues() {
        isDownloadingFromApi = false
        lastDownloadMessage = null
        currentStep = 0
        lastDownloadTextPercentage = null
    }

    /**
     * File-step progress. In estimated mode the text is a percentage like the API step; otherwise
     * it is sizes in megabytes, rounded half-up to one decimal, e.g. 5,767,168 of 10,485,760 bytes
     * shows "5.5 / 10.0" plus the megabyte label.
     */
    override fun onProgress(downloadedLength: Long, documentSize: Long, progress: Int) {
        if (isDownloading) {
            val isEstimated = DownloadState.useEstimatedMode
            val message = AppUtils.getString(this, R.string.synchronization)
            isDownloadingFromApi = false
            lastDownloadMessage = message
            currentStep = progress
            lastDownloadTextPercentage = if (isEstimated) "${currentStep / 10}%"
            else run {
                val total = BigDecimal(documentSize.toDouble() / (1024 * 1024).toDouble()).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()
                val completed = BigDecimal(downloadedLength.toDouble() / (1024 * 1024).toDouble()).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()
                "$completed / $total ${AppUtils.getString(this, R.string.megabyte)}"
            }
            if (callback != null) {
                try {
                    callback!!.onPageRemoved(message, lastDownloadTextPercentage, progress)
                } catch (ignored: RemoteException) {
                }
            }
            notification!!.updateProgress(this, message, lastDownloadTextPercentage, progress)
        }
    }

    /**
     * Resumes or starts the API or post-process step. The endpoint is the saved lastApi or the
     * first initialization endpoint, and it is null only when wasPostProcessing, which takes the
     * other branch. hasStartedApis tells refreshCache that it is resuming. prepareDownload(0L, 0L)
     * supplies the progress value for the notification.
     */
    private fun beforeLaunch(mode: SplashScreenActivity.SplashscreenDownloadMode) {
        Date.clearCache()
        val hasStartedApis = lastApi.isPresent || wasPostProcessing
        val apiInfo = if (wasPostProcessing) null else if (lastApi.isPresent) lastApi.get() else ApiCacheDownloader.apisForInitialization()[0]
        val allApis = prepareDownload(0L, 0L)
        if (wasPostProcessing) {
            startPostProcess(mode)
            updateSyncNotification(false, allApis)
        } else {
            updateSyncNotification(false, allApis)
            refreshCache(mode, ApiCacheDownloader.infoOf(apiInfo!!), hasStartedApis)
        }
    }

    /**
     * Chooses the step from the flags: API while hasFinishedApiDownload is false (recording the
     * next endpoint), else POST_PROCESS after post-processing started, else DOCUMENTS with the
     * given sizes. The download is marked full for update modes or when FULL_DOWNLOAD is false.
     * The returned progress comes from ApiCacheDownloader.
     */
    private fun prepareDownload(docSize: Long?, docCompleted: Long?): Int {
        val step = if (!hasFinishedApiDownload) {
            DownloadState.DownloadStep.API.nextEndpoint = lastApi.or(ApiCacheDownloader.apisForInitialization().first())
            DownloadState.DownloadStep.API
        } else if (wasPostProcessing) {
            DownloadState.DownloadStep.POST_PROCESS
        } else {
            DownloadState.DownloadStep.DOCUMENTS.savedDocumentSize = docSize
            DownloadState.DownloadStep.DOCUMENTS.alreadyDownloadedDocuments = docCompleted
            DownloadState.DownloadStep.DOCUMENTS
        }
        val isFull = downloadMode.get().isUpdate or !AppPreferences.getBooleanAppParameter(this@CacheService, "FULL_DOWNLOAD")
        return ApiCacheDownloader.prepareDownload(
                downloadMode.get().downloadMode, isFull, step)
    }

    /**
     * lastApi is set and hasFinishedApiDownload cleared before subscribing, so an error in the
     * middle of this endpoint resumes here. Results are observed on the main thread; progress,
     * error and completion go to the three consumers that share refreshContext.
     */
    internal fun refreshCache(
            mode: SplashScreenActivity.SplashscreenDownloadMode,
            apiInfo: ApiPlan,
            isRetryOrResume: Boolean
    ) {
        Log.d("CacheService", "Refreshing : ${apiInfo.apiName}")
        lastApi = Optional.of(apiInfo.endpoint)
        hasFinishedApiDownload = false
        val refreshContext = SplashRefreshContext(this, mode, apiInfo)
        // Keyed by endpoint, so the work of each endpoint is stored under its own key in the
        // registry.
        downloadSubscriptions.replace(apiInfo.endpoint) {
            (if (apiInfo.isDiffEnabled) {
                Log.d("CacheService", "Using server diff for ${apiInfo.apiName}")
                // The diff path uses one call: the server date (cached through DateCacher when
                // fetched), a removal of stale ids, then the last update date that drives the
                // download.
                val cachedDate = Date.cachedDate()
                val currentDate = if (cachedDate.isPresent) Flowable.just(cachedDate.get())
                else Api.getCurrentDate(this@CacheService)
                        .toFlowable(BackpressureStrategy.BUFFER)
                        .map(DateCacher.INSTANCE)
                val apisToRemove = ApiCacheDownloader.getDataForDiff(apiInfo.endpoint)
                        .flatMapPublisher(IdsAndDateMapper(apiInfo))
                val dataToDownload = ApiCacheDownloader.removeData(apiInfo.endpoint, apisToRemove)
                        .andThen(ApiCacheDownloader.getLastUpdate(apiInfo.endpoint)
                                .flatMapPublisher(LongDateMapper(apiInfo)))
                ApiCacheDownloader.downloadEndpoint(
                        apiInfo.endpoint,
                        ApiCall(
                                ApiType.TALREREL,
                                ApiCallMode.GET, null, null, null, null),
                        dataToDownload,
                        currentDate,
                        isRetryOrResume,
                        true,
                        true
                ).toFlowable()
            } else {
                Log.d("CacheService", "No server diff for ${apiInfo.apiName}")
                // The path without a diff downloads each built call in order. The first call gets
                // flags (true, false) and the last (false, true); a single call gets both true.
                val buildCalls = Api.buildCalls(this@CacheService, apiInfo)
                val downloads = ArrayList<Single<Int>>()
                // One date is shared by every call of this endpoint.
                val currentDate = Flowable.just(Date())
                for (i in buildCalls.indices) {
                    downloads.add(
                            ApiCacheDownloader.downloadEndpoint(
                                    apiInfo.endpoint,
                                    buildCalls[i].first,
                                    buildCalls[i].second,
                                    currentDate,
                                    isRetryOrResume,
                                    i == 0,
                                    i == buildCalls.size - 1
                            )
                    )
                }
                Single.concat(downloads)
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            RefreshProgressConsumer(refreshContext),
                            RefreshErrorConsumer(refreshContext),
                            NextEndpointRunnable(refreshContext))
        }
    }

    /**
     * Cancels any queued countdown step and restarts the retry window before a client starts a new
     * download.
     */
    private fun cancelAutomaticResume() {
        handler.removeCallbacksAndMessages(null)
        firstErrorTimestamp = Optional.absent()
    }

    private fun resetSavedDocumentSize() {
        AppPreferences.sizeToDownload = 0L
    }

    /**
     * With an endpoint, deletes that API's data; with none, deletes the whole database and sets
     * FULL_DOWNLOAD, and on logout also clears the login data and the connected user. Errors from
     * the deletion are reported through onError.
     */
    private fun emptyCache(optional: Optional<APIEndpoint>, isLogout: Boolean) {
        hasFinishedApiDownload = false
        Log.d(
                "CacheService", if (optional.isPresent) {
            "Delete current api (${optional.get().name})"
        } else "Deleting full database"
        )
        if (!optional.isPresent) AppPreferences.setBooleanAppParameter(
                this@CacheService, "FULL_DOWNLOAD", true
        )
        ApiCacheDownloader.onApiError(optional, object : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                onError(ErrorFactory.create(throwable).camera)
            }
        })
        if (!optional.isPresent && isLogout) {
            Log.d("CacheService", "Reseting connected user")
            AppPreferences.resetLoginInformation()
            CustomAppPreferences.setVisualizationMode(applicationContext, null)
            APIConnexion.getInstance().connectedUser = null
        }
    }

    /**
     * canResume is false only for FORCE_UPDATE before the API step has finished.
     * NEEDS_POST_PROCESS resumes post-processing, FILES_TO_DOWNLOAD or OK go to files, and any
     * other status runs the API step.
     */
    private fun startDownload(mode: SplashScreenActivity.SplashscreenDownloadMode) {
        setIsDownloading(true)
        downloadMode = Optional.of(mode)
        val cacheStatus = DataManager.cachedDataStatus().statusFor(
                mode.downloadMode,
                false
        )
        val canResume = hasFinishedApiDownload || mode != SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE
        if (canResume && cacheStatus == CacheStatus.NEEDS_POST_PROCESS) {
            wasPostProcessing = true
            lastApi = Optional.absent()
            beforeLaunch(mode)
        } else if (canResume && (cacheStatus == CacheStatus.FILES_TO_DOWNLOAD || cacheStatus == CacheStatus.OK)) {
            startFileDownload(mode)
        } else {
            AppPreferences.sizeToDownload = 0L
            updateSyncNotification(true, 0)
            isPreparingDownload = true
            // 60 * 60000 ms is one hour; a pending endpoint older than that is dropped, and
            // emptyCache then receives an absent value and wipes the full database.
            if (lastApi.isPresent && lastErrorTimestamp.isPresent && System.currentTimeMillis() - lastErrorTimestamp.get() > 60 * 60000) {
                lastApi = Optional.absent()
                emptyCache(lastApi, false)
            }
            lastErrorTimestamp = Optional.absent()
            beforeLaunch(mode)
        }
    }

    /**
     * Marks the API step done, then checks free space in the cache directory against the remaining
     * bytes before starting.
     */
    internal fun startFileDownload(mode: SplashScreenActivity.SplashscreenDownloadMode) {
        lastApi = Optional.absent()
        lastErrorTimestamp = Optional.absent()
        hasFinishedApiDownload = true
        Model.files().clearFileCache()
        val downloadPair = ApiCacheDownloader.downloadAllFiles(mode.downloadMode, this)
        val remainingSizeToDownload: Long = downloadPair.first
        val stat = StatFs(Model.files().directoryFor(DirectoryType.CACHE))
        val blockSize = stat.blockSizeLong
        if (stat.availableBlocksLong * blockSize < remainingSizeToDownload) {
            sendErrorToApp(NotEnoughSpaceException("Needed $remainingSizeToDownload bytes"))
            return
        }
        // The total size is kept across resumes so that progress continues from the saved value
        val totalSize = Math.max(remainingSizeToDownload, AppPreferences.sizeToDownload)
        val progress = prepareDownload(totalSize, Math.max(0L, totalSize - remainingSizeToDownload))
        val downloadedSize = Math.max(0L, totalSize - downloadPair.first)
        // Nothing downloaded yet means a fresh start: the total is saved for later resumes and
        // pending downloads are cleared.
        if (downloadedSize <= 0L) {
            AppPreferences.sizeToDownload = totalSize
            FileDownloader.pendingDownloads().clear()
        }
        if (totalSize > 0L && !DownloadState.useEstimatedMode) {
            onProgress(downloadedSize, totalSize, progress)
        }
        downloadSubscriptions.replace(SyncTarget.FILES) {
            val fullDownloadContext = FullDownloadContext(this)
            // Subscribed on the io scheduler with no observeOn, so the check mapper and the finish
            // and error consumers run on an io thread.
            downloadPair.second
                    .subscribeOn(Schedulers.io())
                    .flatMap(FullDownloadCheckMapper(fullDownloadContext))
                    .subscribe(DownloadFinishConsumer(fullDownloadContext),
                            FullDownloadErrorConsumer(fullDownloadContext))
        }
    }

    /**
     * Both flags are set so an error or restart during post-processing resumes at this step
     * through beforeLaunch.
     */
    internal fun startPostProcess(mode: SplashScreenActivity.SplashscreenDownloadMode) {
        isPostProcessing = true
        wasPostProcessing = true
        Log.d("CacheService", "Starting post process...")
        downloadSubscriptions.replace("PostProcessingDB") {
            val postProcessContext = PostProcessContext(this, mode)
            ApiCacheDownloader.postProcessDatabase()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PostProcessConsumer(postProcessContext),
                            PostProcessErrorConsumer(postProcessContext))
        }
    }

    /**
     * With the logout flag, the resume state is forgotten and the whole database and login data
     * are wiped at the end. Without it, a stop during the API step deletes only the partial data
     * of the current endpoint.
     */
    internal fun stopDownload(isLogoutFromAuth: Boolean) {
        setIsDownloading(false)
        downloadSubscriptions.disposeAll()
        handler.removeCallbacksAndMessages(null)
        firstErrorTimestamp = Optional.absent()
        FileDownloader.cancelAll()
        successiveErrorCount = 0
        if (isLogoutFromAuth) {
            lastApi = Optional.absent()
            wasPostProcessing = false
        } else if (isPreparingDownload && lastApi.isPresent) {
            emptyCache(lastApi, true)
        }
        notification!!.stop(this, false)
        resetDownloadValues()
        if (isLogoutFromAuth) emptyCache(Optional.absent(), true)
    }

    private fun setIsDownloading(downloading: Boolean) {
        isDownloading = downloading
        if (!downloading) downloadMode = Optional.absent()
    }

    // Counts down one step per second before restarting the download
    private fun automaticRetry(mode: SplashScreenActivity.SplashscreenDownloadMode, retry: Int) {
        // countdownStep is 10 minus the counter, so a call with retry 0 reports codes 10 down to
        // 1, one second apart, then restarts at counter 10.
        var counter = retry
        val countdownStep = 10 - counter
        val countdownMessageBuilder = StringBuilder("Automatic retry for : ")
        if (isPreparingDownload && lastApi.isPresent) countdownMessageBuilder.append(lastApi.get().name)
        else if (isPostProcessing) countdownMessageBuilder.append("Post process")
        else countdownMessageBuilder.append("File download\u00b2")
        val countdownMessage = countdownMessageBuilder.toString()
        if (countdownStep == 0) {
            // The restart is posted to the handler, so cancelAutomaticResume or stopDownload can
            // still cancel it before it runs.
            handler.post {
                Log.d("CacheService", countdownMessage)
                if (callback != null) {
                    try {
                        callback!!.onSyncComplete()
                    } catch (it: RemoteException) {
                        ErrorFactory.create(it).camera.report()
                    }
                }
                startDownload(mode)
            }
        } else {
            // The error code carries the remaining seconds for the client to display.
            notifyError(CodedException("Retrying error, step $counter").apply {
                code = countdownStep
            }, false)
            handler.postDelayed({ automaticRetry(mode, ++counter) }, 1000)
        }
    }

    /**
     * State is read before it is reset: previousMode before setIsDownloading clears downloadMode,
     * and isPauseAuthorized before the flags it reads change.
     */
    internal fun sendErrorToApp(error: Throwable) {
        val okErrorTimestamp = System.currentTimeMillis()
        lastErrorTimestamp = Optional.of(okErrorTimestamp)
        downloadSubscriptions.disposeAll()
        FileDownloader.cancelAll()
        val previousMode = downloadMode
        val unwrappedError = unwrap(error)
        val isLoginOut = LoginException.isLoginError(unwrappedError)
        val previousAuthorization = isPauseAuthorized()
        resetDownloadValues()
        val previousIsDownloading = isDownloading
        setIsDownloading(false)
        var previousApi = false
        // When pausing is not authorized the resume point is dropped; emptyCache then wipes the
        // full database and the API step restarts from the first endpoint.
        if (!previousAuthorization) {
            previousApi = lastApi.isPresent
            lastApi = Optional.absent()
            wasPostProcessing = false
        }
        if (isLoginOut) emptyCache(Optional.absent(), true)
        else if (isPreparingDownload) {
            emptyCache(lastApi, false)
            if (previousApi) lastApi = Optional.of(ApiCacheDownloader.apisForInitialization()[0])
        }
        isPreparingDownload = false
        isPostProcessing = false
        // Errors that arrive after the download has already stopped change state but never retry
        // or notify.
        if (previousIsDownloading) {
            successiveErrorCount++
            val isAutomatic =
                    (unwrappedError !is BadVersionException
                            && unwrappedError !is FatalException
                            && unwrappedError !is ServerException
                            && !(unwrappedError is ErrorCodeException && unwrappedError.errorCode == HttpURLConnection.HTTP_NOT_FOUND)
                            && unwrappedError !is NotEnoughSpaceException
                            && unwrappedError !is LoginException
                            && unwrappedError !is SQLiteConstraintException)
            // An immediate restart needs an authorized pause, an automatic error, a mode and an
            // endpoint, and at most 3 successive errors; the fourth falls through here.
            if (!previousAuthorization || !isAutomatic || !(previousMode.isPresent &&
                            lastApi.isPresent) || successiveErrorCount > 3
            ) {
                successiveErrorCount = 0
                if (previousAuthorization) {
                    if (!firstErrorTimestamp.isPresent) firstErrorTimestamp = lastErrorTimestamp
                    if (isAutomatic) {
                        // Countdown retries continue for 600000 ms (ten minutes) after the first
                        // error: one at nine minutes retries, one at eleven is reported as a
                        // retryable timeout.
                        if (firstErrorTimestamp.isPresent
                                && okErrorTimestamp - firstErrorTimestamp.get() < 600000
                        ) {
                            automaticRetry(previousMode.get(), 0)
                            unwrappedError.printStackTrace()
                        } else {
                            notifyError(CodedException("Automatic retry timeout", unwrappedError).apply {
                                retryable = true
                            }, false)
                        }
                    } else notifyError(unwrappedError, true)
                } else notifyError(unwrappedError, true)
            } else {
                // lastApi is still set here, so startDownload resumes the same endpoint.
                startDownload(previousMode.get())
                ErrorMapper.mapError(unwrappedError, applicationContext).report()
                Log.d(
                        "CacheService",
                        "Retrying for : ${lastApi.get().name} (retry no$successiveErrorCount)"
                )
            }
        }
    }

    /**
     * Entry points for clients. setPath starts a download by mode name through valueOf, setEnabled
     * passes its flag to stopDownload as the logout flag, clear runs logout, and the getters
     * expose the progress fields.
     */
    private val binder: CacheInterface.Stub = object : CacheInterface.Stub() {
        override fun setPath(downloadMode: String) {
            cancelAutomaticResume()
            startDownload(SplashScreenActivity.SplashscreenDownloadMode.valueOf(downloadMode))
        }

        override fun addListener(callback: CacheServiceCallback) {
            this@CacheService.callback = callback
        }

        override fun removeListener(callback: CacheServiceCallback) {
            if (this@CacheService.callback == callback) this@CacheService.callback = null
        }

        override fun setEnabled(enabled: Boolean) {
            stopDownload(enabled)
        }

        // True whenever an endpoint is pending; otherwise true only when files or post-processing
        // remain.
        override fun isCached(downloadMode: String): Boolean =
                if (lastApi.isPresent) true else {
                    val cacheStatus = DataManager.cachedDataStatus().statusFor(
                            SplashScreenActivity.SplashscreenDownloadMode.valueOf(downloadMode).downloadMode, false
                    )
                    cacheStatus == CacheStatus.FILES_TO_DOWNLOAD
                            || cacheStatus == CacheStatus.NEEDS_POST_PROCESS
                }

        override fun isDirty(): Boolean = isLoginOut

        override fun isFull(): Boolean = isPauseAuthorized()

        override fun getSize(): Int = currentStep

        override fun isVisible(): Boolean = isDownloading

        override fun getBasePath(): String? = lastDownloadTextPercentage

        override fun getRootPath(): String? = lastDownloadMessage

        override fun getCurrentPath(): String = if (downloadMode.isPresent) downloadMode.get().name else ""

        override fun isReady(): Boolean = isDownloadingFromApi

        override fun clear() {
            logout()
        }

        override fun getCount(): Int = lastProgress
    }

    /**
     * Registry keys for the file download and the logout work.
     */
    enum class SyncTarget {
        FILES,
        LOGOUT
    }

    /**
     * Sets isLoginOut, then runs the delayed stop on the io scheduler and handles its result on
     * the main thread; the start time goes into the shared context for timing.
     */
    private fun logout() {
        val start = System.currentTimeMillis()
        isLoginOut = true
        otherSubscriptions.replace(SyncTarget.LOGOUT) {
            val stopTimingContext = StopTimingContext(this@CacheService, start)
            Completable.fromRunnable(DelayedStopRunnable(stopTimingContext))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            ServiceActionRunnable(stopTimingContext),
                            ShowErrorConsumer(stopTimingContext)
                    )
        }
    }
}
