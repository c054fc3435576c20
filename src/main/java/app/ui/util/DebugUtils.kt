package app.ui.util

import android.app.Activity
import android.content.Context
import app.activities.base.BaseActivity
import app.datalayer.AppSession
import app.function.Consumer
import com.google.common.base.Joiner
import com.google.common.base.Optional
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.maga.R
import catalog.logs.CameraError
import catalog.logs.CameraError.ErrorFactory
import app.cache.FileDownloader
import app.cache.SubscriptionRegistry as SubscriptionHelper
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

// Object to manage all values Debug Mode
object DebugUtils {

    var isDebugModeEnabled : Boolean = false
        private set
    var isDebugDownloadEnabled : Boolean = false
        private set
    var isDataValidationModeEnabled : Boolean = false
        private set
    internal var lastReportStatus : Boolean? = null

    /**
     * In debug mode, downloads outside of a loading phase only request the headers when set.
     */
    var headRequestsOnly : Boolean = false

    private fun isDebugDownload() : Boolean{
        // Download Results Update and Report is enabled only if the debug mode is enabled
        if(!isDebugModeEnabled)
            return false

        // When debug mode is on, either the helpers' debug flag or data validation mode is enough
        // to enable debug downloads.
        if(TalrerelApplication.helpers.isDebugEnabled)
            return true

        if(isDataValidationModeEnabled)
            return true

        return false
    }

    fun initialize(context: Context){
        isDataValidationModeEnabled = context.resources.getBoolean(R.bool.enable_data_validation)
        isDebugModeEnabled = context.resources.getBoolean(R.bool.enable_debug_mode)
        // The result is stored before downloads start, so readers of isDebugDownloadEnabled see
        // the same value that decided the thread restart below.
        isDebugDownloadEnabled = isDebugDownload()

        if(isDebugDownload()) {
            // The download threads are made again with the higher parallel limit, so it applies
            // from the very first download.
            FileDownloader.DOWNLOAD_PARALLEL_LIMIT = 15
            FileDownloader.stopDownloadThreads()
        }
    }

    fun onSplashscreenOpen(activity: Activity) {
        // This only runs in data validation mode. It empties the caches and resets the login
        // information, then reopens the splash screen.
        if (!isDataValidationModeEnabled) return

        val marker = app.database.DataManager.getCache() as app.binding.lookup.CacheManager
        marker.emptyCaches(Optional.absent(), object : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                ErrorFactory.create(throwable).camera.report()
            }

        })
        app.preferences2.AppPreferences.resetLoginInformation()

        SplashScreenActivity.start(activity)
    }


    /*
     * Reports the resources that failed to download, contained in :
     * - FileDownloader.failedDocumentIds
     * - DocumentData.pendingDownloads
     * */
    fun generateFailedDocumentReport(subscriptions: SubscriptionHelper, errorHandler: Function1<CameraError.SplashScreenEvent, Unit>, onResult: Function1<String?, Unit>?, activity: Activity) {
        // Both queues must be empty to skip the report; if either holds an entry, the failure path
        // runs instead. With debug mode off, nothing at all happens on this path.
        if (FileDownloader.failedDocumentIds.isEmpty() && app.datalayer.cached.DocumentData.pendingDownloads.isEmpty()) {
            if (isDebugModeEnabled) {
                // Clearing the stored status here means an earlier result cannot leak into this
                // run. An outdated report file is also deleted, so the one on disk never shows
                // errors that are gone.
                lastReportStatus = null
                val file = debugReportFile()
                if (file.exists()) {
                    file.delete()
                }
                onResult?.invoke(null)
                if (activity is BaseActivity) {
                    activity.toast("Aucune erreur détectée", -2)
                } else {
                    // The no-error toast needs a BaseActivity. For any other activity, the result
                    // is recorded in lastReportStatus instead.
                    lastReportStatus = false
                }
                onSplashscreenOpen(activity)
            }
            return
        }

        // Initialize the set of failed documents
        val failedIds = FileDownloader.failedDocumentIds.toSet()
        val failedDocuments = app.datalayer.cached.DocumentData.pendingDownloads.toSet()

        // Clearing the queues after taking the snapshot means each failure is reported only once.
        // The next call then starts from an empty state.
        FileDownloader.failedDocumentIds.clear()
        app.datalayer.cached.DocumentData.pendingDownloads.clear()

        if (isDebugModeEnabled) {
            // Only one report task is registered, under the "DEBUG_DOWNLOAD" key.
            subscriptions.add("DEBUG_DOWNLOAD",
                    DocumentDownloadAction(failedIds, failedDocuments, onResult, errorHandler, activity))
        } else {
            val e = ErrorFactory.create(IllegalStateException("Failed to download some documents"))
            // Only the failed ids are joined into the message, comma-separated. Entries from
            // pendingDownloads are left out of the error text.
            e.setMessage(Joiner.on(",").join(failedIds));
            errorHandler(e.camera)
        }
    }

    internal fun debugReportFile() =
        File(File(Model.files().externalDirectoryFor(ExternalDirectoryType.DOWNLOADS), "Rapports de bugs"), "Rapport.html")

    /**
     * This maps a fileable type to a URL segment and a French message fragment. An unknown type
     * keeps a null URL and uses the type itself as the message. The "catalog" type gets an empty
     * segment, not null.
     */
    internal fun urlAndMessageOf(fileableType: String) : Pair<String?, String>{

        var url : String? = null
        var message : String = fileableType
        when (fileableType) {
            "capture" -> {
                url = "captures"
                message = " de la capture serveur "
            }
            "apppersonalization" ->
                message = " de la personnalisation "
            "markerset" ->
                message = " du marqueur "
            "theme" ->
                message = " du thème "
            "shortcut" ->
                message = " du raccourci "
            "accessory" ->
                message = " de l'accessoire ".also { url = "accessories" }
            "category" ->
                message = " de la catégorie ".also { url = "categories" }
            "catalog" ->
                message = " du catalogue ".also { url = "" }
            "collection" ->
                message = " de la collection ".also { url = "collections" }
            "furniture" ->
                message = " du meuble ".also { url = "furnitures" }
            "homepage" ->
                message = " de la page d'accueil ".also { url = "homepages" }
            "shade" ->
                message = " du coloris ".also { url = "shades" }
            "trend" ->
                message = " de la tendance ".also { url = "trends" }
            "structure" ->
                message = " de la structure ".also { url = "structures" }
            "pointofinformation" ->
                message = " du point d'information "
            "accessorization::theme" ->
                message = " du thème d'assemblage "

        }

        return Pair(url, message)
    }

    class DocumentDownloadAction // CTor
    (val failedIds: Set<Long>, val failedDocuments: Set<Long>, val onReport: Function1<String?, Unit>?, val onError: Function1<CameraError.SplashScreenEvent, Unit>, val activity: Activity) : Function0<Disposable> {

        /** Every document the report lists as missing: those that failed and those still pending. */
        val missingDocuments: Set<Long>
            get() = failedIds + failedDocuments

        /**
         * The elements of the missing documents that hold more than one model or more than one
         * anchor, as (fileable id, fileable type); read once, on the thread writing the report.
         */
        val duplicates: List<Pair<Long, String>> by lazy {
            val documentData = AppSession.dataLayer().documentData()
            documentData.getDocumentsByIds(missingDocuments)
                .map { it.fileableId() to it.fileableType() }
                .distinct()
                .filter { (fileableId, fileableType) ->
                    documentData.documentsOf(fileableType, fileableId)
                        .groupingBy { it.fileType() }
                        .eachCount()
                        .any { (fileType, count) -> (fileType == "model" || fileType == "anchor") && count > 1 }
                }
        }

        // The report is written on the io scheduler. The returned Disposable lets the
        // subscriptions helper cancel it.
        override fun invoke() =
            io.reactivex.Completable
                .fromRunnable(BugReportWriter(this))
                .subscribeOn(Schedulers.io())
                .subscribe(ShowReportRunnable(this), ReportErrorConsumer(this))

    }
}
