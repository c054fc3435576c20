/*
 * Downloads document files on a shared fixed-size thread pool and reports progress through
 * callbacks. Each FileDownloader carries one DocumentKey, and download() turns it into a Runnable
 * that fetches the file, marks it downloaded in the data layer and retries some errors after a
 * pause. The companion builds Flowables that submit such tasks to the current executor, then
 * manageFutures waits on every Future on the io scheduler and cancels them all on the first
 * failure. stopDownloadThreads interrupts running tasks and swaps in a fresh pool, so tasks
 * submitted afterwards run on the new pool.
 */
package app.cache

import com.google.common.collect.Sets
import app.binding.lookup.CacheManager
import com.talrerel.osmose.core.controller.errors.ModelErrorException
import com.talrerel.osmose.core.controller.errors.ModelErrors
import com.talrerel.osmose.core.controller.utils.models.Prepared3dData
import app.datalayer.AppSession
import app.datalayer.cached.DocumentData
import app.datalayer.cached.RowFlowable
import app.configuration.DataRequirement
import app.download.DocumentFiles
import app.download.DocumentKey
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.internal.util.ExceptionHelper
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Holds the single key that a DownloadTask reads; the instance carries nothing else.
 */
class FileDownloader(private val toDownload: DocumentKey) {
    /**
     * Receives the document size once per finished document, including documents marked as failed,
     * on a pool thread.
     */
    interface DownloadCallback {
        fun onFileDownloaded(fileSize: Long)
    }

    /**
     * Sums reported sizes into a running total and forwards progress only once a positive total
     * size is known.
     */
    class SimpleDownloadCallback(private val listener: SimpleDownloadListener) : DownloadCallback {
        private var downloadedSize: Long = 0
        private var totalSize: Long = 0

        interface SimpleDownloadListener {
            fun onProgress(total: Long, downloaded: Long)
        }

        /**
         * Sizes are summed even before the total is known, so a completion reported early is
         * counted once the total arrives: 30 then 20 followed by setTotalSize(100) reports (100,
         * 50).
         */
        override fun onFileDownloaded(downloaded: Long) {
            downloadedSize += downloaded
            if (totalSize > 0) listener.onProgress(totalSize, downloadedSize)
        }

        /**
         * A total of zero or less stores the value but sends no progress.
         */
        internal fun setTotalSize(totalSize: Long) {
            this.totalSize = totalSize
            if (totalSize > 0) listener.onProgress(totalSize, downloadedSize)
        }
    }

    /**
     * Task downloading the file of a [FileDownloader].
     * @param callback Callback to notify progress/completion. Called from background thread.
     * @param errorsAreFatal If true throw exception on errors instead of skipping.
     */
    private class DownloadTask internal constructor(private var downloader: FileDownloader?, private var callback: DownloadCallback?, private val errorsAreFatal: Boolean) : Runnable {
        /**
         * Never reset while the task runs, so the limit of three retries covers the whole run of
         * this task.
         */
        private var retryCount = 0
        /**
         * Loops until the document is stored or its failure is handled, and throws when the error
         * is not to be skipped.
         */
        override fun run() {
            try {
                var done = false
                while (!done) {
                    try {
                        // A document without a URL fetches nothing, yet it is still marked
                        // downloaded and reported.
                        if (downloader!!.toDownload.document.url().isPresent) {
                            DocumentFiles.fileFor(downloader!!.toDownload, true)
                        }
                        // Runs only after fileFor returns, so a failed fetch never sets the
                        // downloaded flag.
                        AppSession.dataLayer().setDocumentDownloaded(downloader!!.toDownload.dbId)
                        callback!!.onFileDownloaded(downloader!!.toDownload.size)
                        done = true
                    } catch (e: Exception) {
                        // The first element of the pair is the action and the second the error to
                        // rethrow; the current retry count lets the classification depend on how
                        // often this task has failed.
                        val errorResult = RetryObservable.classify(e, true, retryCount)
                        // In fatal mode both continue actions become ERROR, so one bad file fails
                        // the whole batch instead of being skipped.
                        if (errorsAreFatal) {
                            if (errorResult.first == RetryObservable.RetryActions.DEBUG_LOG_AND_CONTINUE || errorResult.first == RetryObservable.RetryActions.LOG_AND_CONTINUE) {
                                errorResult.first = RetryObservable.RetryActions.ERROR
                            }
                        }
                        when (errorResult.first) {
                            // Both actions end the task; manageFutures classifies the error again
                            // and turns SILENCE into a false result.
                            RetryObservable.RetryActions.ERROR, RetryObservable.RetryActions.SILENCE -> throw ExceptionHelper.wrapOrThrow(errorResult.second)
                            RetryObservable.RetryActions.LOG_AND_CONTINUE -> {
                                // The size is still reported after marking the failure, so the
                                // summed progress can reach the total.
                                AppSession.dataLayer().cacheManager().fileDao().markAsFailed(downloader!!.toDownload.dbId)
                                callback!!.onFileDownloaded(downloader!!.toDownload.size)
                                done = true
                            }
                            RetryObservable.RetryActions.DEBUG_LOG_AND_CONTINUE -> {
                                AppSession.dataLayer().cacheManager().fileDao().markAsFailed(downloader!!.toDownload.dbId)
                                callback!!.onFileDownloaded(downloader!!.toDownload.size)
                                // Only this action also records the id in the shared failed set.
                                FileDownloader.FAILED_DOCUMENT_IDS.add(downloader!!.toDownload.dbId)
                                done = true
                            }
                            else -> {
                            }
                        }
                        // Only actions that fall into the empty branch reach here, and those are
                        // retried.
                        if (!done) {
                            // With three earlier retries, the fourth failure throws, which allows
                            // at most four attempts.
                            if (retryCount >= 3) {
                                throw ExceptionHelper.wrapOrThrow(errorResult.second)
                            }
                            ++retryCount
                            try {
                                // An interrupt during the pause, as from shutdownNow in
                                // stopDownloadThreads, ends the task with an error instead of
                                // another try.
                                Thread.sleep(10000)
                            } catch (ex: InterruptedException) {
                                /* Interrupted. Assume request thread fate. */
                                Thread.currentThread().interrupt()
                                throw ExceptionHelper.wrapOrThrow(ex)
                            }
                        }
                    }
                }
            } finally {
                // The Future keeps this Runnable, so clearing lets the downloader and callback be
                // collected after the run.
                downloader = null
                callback = null
            }
        }
    }

    /**
     * Returns an unstarted task; nothing runs until the caller submits it.
     */
    fun download(callback: DownloadCallback, errorsAreFatal: Boolean): Runnable {
        return FileDownloader.DownloadTask(this, callback, errorsAreFatal)
    }

    companion object {
        /**
         * The size is read only when a pool is built, so a change applies from the next
         * stopDownloadThreads.
         */
        var DOWNLOAD_PARALLEL_LIMIT = 6
        /**
         * Replaced by stopDownloadThreads, so submitters read it at submit time through
         * currentExecutor.
         */
        private var executor = Executors.newFixedThreadPool(DOWNLOAD_PARALLEL_LIMIT)

        private fun currentExecutor(): ExecutorService {
            return executor
        }

        @JvmStatic
        fun stopDownloadThreads() {
            // Interrupts running tasks; the new pool takes tasks submitted after this call.
            executor.shutdownNow()
            executor = Executors.newFixedThreadPool(DOWNLOAD_PARALLEL_LIMIT)
        }

        /**
         * Concurrent because tasks on several pool threads add to it.
         */
        val FAILED_DOCUMENT_IDS: MutableSet<Long> = Sets.newConcurrentHashSet()

        /**
         * Returns the same mutable set, so changes made through it affect FAILED_DOCUMENT_IDS.
         */
        val failedDocumentIds: MutableSet<Long>
            get() = FAILED_DOCUMENT_IDS

        /**
         * The documents read for download and not downloaded yet.
         */
        @JvmStatic
        fun pendingDownloads(): MutableSet<Long> = DocumentData.pendingDownloads

        /**
         * Stops every running download.
         */
        @JvmStatic
        fun cancelAll() = stopDownloadThreads()

        /**
         * Stops running downloads, then downloads the files of the prepared data and does not transmit down the result chain until done.
         * @param downloadCallback Callback to provide file progress of transferred file.
         * @param preparedData Parts with the prepared data whose files are downloaded.
         * @return the value of preparedData, but after downloading its files.
         */
        fun downloadDataForPart(downloadCallback: SimpleDownloadCallback, preparedData: Single<Pair<List<BasePart<*>>, Prepared3dData>>): Single<Pair<List<BasePart<*>>, Prepared3dData>> {
            // The stop happens per emitted value, only once the prepared data has arrived.
            return preparedData.flatMap { preparedDataInstance ->
                FileDownloader.stopDownloadThreads()
                downloadCallback.setTotalSize(preparedDataInstance.second.totalSize())
                // Maps back to the original pair so that the caller receives the parts again after
                // the files are stored.
                FileDownloader.downloadData(downloadCallback, Single.just(preparedDataInstance.second)).map { preparedDataInstance }
            }
        }

        /**
         * Download all files of the prepared data when preparedData is ready, see `downloadDataForPart`.
         *
         * @param downloadCallback Callback to provide file progress of transferred file.
         * @param preparedData     The prepared 3D data, ready to be downloaded.
         * @return The prepared 3D data, once files are downloaded to disk for consumption.
         */
        fun downloadData(downloadCallback: SimpleDownloadCallback, preparedData: Single<Prepared3dData>): Single<Prepared3dData> {
            return preparedData.subscribeOn(Schedulers.computation()).flatMap { prepared3dData ->
                downloadCallback.setTotalSize(prepared3dData.totalSize())
                // Submission is lazy and happens when manageFutures subscribes to this Flowable.
                val futures = Flowable.fromIterable(prepared3dData.pendingDownloads)
                        .map { FileDownloader(it) }
                        .map { currentExecutor().submit(it.download(downloadCallback, true)) as Future<*> }
                // With conversion on, an error that is not already a model error reaches the
                // subscriber wrapped in ModelErrorException.
                FileDownloader.manageFutures(futures, true)
                        .map { prepared3dData }
            }.observeOn(Schedulers.computation())
        }

        /**
         * Download all files required by the download mode.
         * @param downloadMode Download mode.
         * @return The total size being considered for download and the download of all files.
         */
        @JvmStatic
        fun downloadAllFiles(downloadMode: DataRequirement, downloadCallback: DownloadCallback): Pair<Long, Single<Boolean>> {
            val session = AppSession.dataLayer()
            val degradedDB = session.cacheManager()
            val degraded = degradedDB.fileDao()
            // The cursor is closed by use, and an empty result gives a total of 0.
            val totalSize: Long = degraded.queryTotalSize(session.includedTypes(downloadMode), session.excludedTypes(downloadMode)).use { rows ->
                if (rows.moveToNext()) {
                    rows.asLongOrZero(0)
                } else {
                    0L
                }
            }
            // Rows are buffered without limit and collected into one list before any task is
            // submitted.
            val signature = Flowable
                    .create(RowFlowable<DocumentKey>(session.documents(), downloadMode), BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.computation())
                    .toList()
                    .toFlowable()
                    .compose(RxUtils.OptimizedListTransformer())
                    .map { newx -> FileDownloader(newx) }
                    .onBackpressureBuffer()
                    .map { downloader -> currentExecutor().submit(downloader.download(downloadCallback, false)) as Future<*> }
            // The total size is queried now, while no download starts until the returned Single is
            // subscribed.
            return Pair(totalSize, FileDownloader.manageFutures(signature, false))
        }

        private fun manageFutures(futuresFlowable: Flowable<Future<*>>, convertToModelError: Boolean): Single<Boolean> {
            // toList submits every task before the first get, so all downloads are queued before
            // any waiting starts.
            return futuresFlowable.toList().map { futures ->
                try {
                    for (future in futures) {
                        // Waits in list order, so the first failing Future in that order ends the
                        // waiting even if a later task failed earlier.
                        future.get()
                    }
                    true
                } catch (e: Exception) {
                    for (future in futures) {
                        // Cancelling all of them, finished ones included, stops pending and
                        // running tasks; cancel has no effect on a completed Future.
                        future.cancel(true)
                    }
                    // A count of -1 is passed because here no retry is taking place.
                    val errorResult = RetryObservable.classify(e, true, -1)
                    val newError = errorResult.second as Exception
                    if (errorResult.first == RetryObservable.RetryActions.SILENCE) {
                        false
                    } else {
                        // With conversion off, every error is rethrown unchanged; with conversion
                        // on, a model error is rethrown as it is and any other error is wrapped.
                        if (!convertToModelError || ModelErrors.isModelError(newError)) {
                            throw newError
                        }
                        throw ModelErrorException(newError)
                    }
                }
            }.subscribeOn(Schedulers.io())
        }
    }
}
