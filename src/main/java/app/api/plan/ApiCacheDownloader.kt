/*
 * Plans and drives the API part of a data download and its progress. A single lazily created
 * instance holds one ApiPlan per endpoint, the ordered endpoints of the first download and the api
 * mode. The companion functions are the entry points: prepareDownload sets the DownloadState
 * counters for the step to resume from, and downloadEndpoint sends each received page either to
 * handleJsons (JSONS endpoint) or to the cache manager, then adds that call's steps to the
 * progress. postProcessDatabase and downloadAllFiles then move the post-process and document parts
 * of the same progress. Every cache lookup goes through cacheByEndpoint with !!, so an endpoint
 * with no CacheId of the same name throws.
 */
package app.api.plan

import app.binding.lookup.CacheManager
import app.binding.lookup.CacheManager.CacheId
import app.cache.FileDownloader
import app.configuration.DataRequirement
import app.database.Database
import app.database.DataManager
import app.database.sql.ValueMap
import app.datalayer.ApiClient
import app.datalayer.DataLayer
import app.datalayer.DataPostProcessor
import errors.MissingDataException
import app.function.Consumer
import app.util.Pair2
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Date
import com.talrerel.osmose.core.model.objects.server.Removable
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Calls reported through onApiDataReceived are appended to the matching plan; the private
 * constructor means the only instance comes from instance().
 */
class ApiCacheDownloader private constructor() : ApiClient {

    /**
     * Filled for every APIEndpoint value in init, in enum order, so the !! in infoOf holds for any
     * endpoint.
     */
    private val apiInfos = LinkedHashMap<APIEndpoint, ApiPlan>()
    /**
     * Order of the first download; its last entry decides when downloadApiData tells the cache
     * manager that the api download is finished.
     */
    private val initializationApis = mutableListOf<APIEndpoint>()
    /**
     * Handed unchanged to each cache manager download; nothing in this class writes to it.
     */
    private val serverDiffConfiguration = mutableMapOf<CacheId, Boolean>()
    private var apiMode = ApiMode.TALREREL

    init {
        // One plan per endpoint. The first download fetches the list of the json files when they
        // are cached, then the version (a version that the app can't read stops the download
        // before any data is written), then the data of every cache
        val cacheEnabled = Model.controller().isCachedJsonEnabled
        for (endpoint in APIEndpoint.values()) {
            // Every plan starts with the TALREREL type; the HOME_BY_ME branch below replaces the
            // types of two plans.
            apiInfos[endpoint] = ApiPlan(endpoint, cacheEnabled).apply { apiTypes.add(ApiType.TALREREL) }
        }
        if (cacheEnabled) initializationApis.add(APIEndpoint.JSONS)
        initializationApis.add(APIEndpoint.VERSION)
        // The texts of the other items are read in the languages of their catalog, so the
        // languages and the catalogs come right after the version
        val catalogApis = listOf(APIEndpoint.LANGS, APIEndpoint.CATALOGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.CATALOG_CONFIGURATIONS)
        initializationApis.addAll(catalogApis)
        // Appends the remaining cached endpoints in the order of CacheId.values() (the order
        // cacheByEndpoint was filled in), skipping the version and catalog endpoints already added
        // so that none appears twice.
        cacheByEndpoint.keys.filterTo(initializationApis) { it != APIEndpoint.VERSION && it !in catalogApis }
        // The app's api mode: in the HomeByMe one, the categories come from the HomeByMe families
        // and their translations, and the furniture from the searches that the categories hand on,
        // then from the rows built out of their results (a call without request)
        apiMode = Model.controller().apiMode
        if (apiMode == ApiMode.HOME_BY_ME) {
            apiInfos[APIEndpoint.CATEGORIES]!!.apiTypes.apply { clear(); add(ApiType.HBM_CATEGORIES); add(ApiType.HBM_CATEGORIES_TRANSLATIONS) }
            apiInfos[APIEndpoint.FURNITURES]!!.apiTypes.apply { clear(); add(ApiType.HBM_FURNITURES); add(ApiType.HBM_FURNITURES_END) }
            // The call has no request data and is passed with isLast true.
            apiInfos[APIEndpoint.FURNITURES]!!.addCall(ApiCall(ApiType.HBM_FURNITURES_END, ApiCallMode.FAKE, null, null, null, null), true)
        }
    }

    /**
     * Groups the listed files by endpoint into output. Rows whose endpoint name APIEndpoint.from
     * does not resolve are skipped, a missing endpoint name fails on the !!, and a missing
     * file_url throws IllegalArgumentException.
     */
    private fun convertJsons(rawJsons: List<ValueMap>, output: MutableMap<APIEndpoint, MutableList<Pair2<String, Long>>>) {
        rawJsons.forEach { json ->
            val endpointName = json.getNonBlankString("endpoint")
            val endpoint = APIEndpoint.from(endpointName!!)
            if (null != endpoint) {
                val urlsForEndpoint = output.getOrPut(endpoint) { mutableListOf() }
                val fileUrl = json.getNonBlankString("file_url") ?: throw IllegalArgumentException("Cannot find file_url in json api")
                // Every file counts for at least 10240 bytes
                val fileSize = json.getLongOrZero("file_size").let {
                    return@let if (it < 10240)
                        10240
                    else
                        it
                }

                urlsForEndpoint += Pair2(fileUrl, fileSize)
            }
        }
    }


    /**
     * Collects every row before acting, so a MissingDataException for a required initialization
     * endpoint with no file fails the Completable before any plan is changed. Each listed endpoint
     * then gets one GET call per file, carrying its url and size. Endpoints absent from the list
     * keep their calls.
     */
    private fun handleJsons(rawData: Flowable<ValueMap>): Completable {
        return rawData
            .toList()
            .map { jsonData ->
                val jsonApis = mutableMapOf<APIEndpoint, MutableList<Pair2<String, Long>>>()
                convertJsons(jsonData, jsonApis)

                apisForInitialization()
                    .filter(APIEndpoint::isRequired)
                    .forEach {
                        if (!jsonApis.containsKey(it))
                            throw MissingDataException("No data for ${it.apiName} in server jsons.")
                    }

                jsonApis.forEach { (type, rawUrls) ->
                    infoOf(type).apply {
                        cachedCalls.clear()
                        rawUrls.forEach {
                            cachedCalls.add(ApiCall(ApiType.TALREREL, ApiCallMode.GET, it.first, it.second, null, null))
                        }
                        rawUrls.asSequence()
                            .map { it.second }
                            .filterNotNull()
                            .toList()
                    }
                }

                DownloadState.log("Handle jsons")
                // Sizes are recomputed here because the file list, and so the cached calls, have
                // just changed.
                DownloadState.computeApisSizes()
            }
            .ignoreElement()
    }

    /**
     * isLast is passed through to addCall unchanged.
     */
    override fun onApiDataReceived(apiEndpoint: APIEndpoint, call: ApiCall, isLast: Boolean) {
        infoOf(apiEndpoint).addCall(call, isLast)
    }

    private fun downloadApiData(endpoint: APIEndpoint, call: ApiCall, rawData: Flowable<ValueMap>, date: Flowable<Date>,
                                       isRetryOrResume: Boolean, isFirst: Boolean, isLast: Boolean): Completable {
        // Resolves the endpoint's CacheId, then the cache manager's cache for it; an endpoint
        // without a CacheId fails on the !!.
        val cacheId = (DataManager.getCache() as CacheManager).cacheFor(cacheByEndpoint[endpoint]!!)
        var downloadDataFlow = Database.getCacheManager().download(apiMode, call, rawData, date,
                serverDiffConfiguration, cacheId, isRetryOrResume, isFirst, isLast)
        // The cache is told when the last initialization api has been downloaded
        if (isLast && apisForInitialization().indexOf(endpoint) == apisForInitialization().size - 1) {
            downloadDataFlow = downloadDataFlow.andThen(Completable.fromRunnable {
                Database.getCacheManager().onApiDownloadFinished()
            })
        }
        return downloadDataFlow
    }

    companion object {

        /**
         * Maps each CacheId to the endpoint of the same name; APIEndpoint.valueOf throws
         * IllegalArgumentException if a CacheId name has no endpoint.
         */
        private val cacheByEndpoint = LinkedHashMap<APIEndpoint, CacheId>()
        /**
         * Creates the instance on the first call and returns the same one afterwards.
         */
        fun instance(): ApiCacheDownloader {
            if (null == instance) {
                instance = ApiCacheDownloader()
            }
            return instance!!
        }
        private var instance: ApiCacheDownloader? = null

        /**
         * Returns the instance's own mutable list, not a copy.
         */
        fun apisForInitialization() = instance().initializationApis

        /**
         * The endpoints of the download, in the order they are downloaded.
         */
        fun endpoints(): List<APIEndpoint> = apisForInitialization()

        fun planFor(endpoint: APIEndpoint) = infoOf(endpoint)

        fun infoOf(endpoint: APIEndpoint) = instance().run {
            apiInfos[endpoint]!!
        }

        /**
         * The companion is initialized before instance() can build the instance, so this map is
         * full when the instance's init reads its keys.
         */
        init {
            CacheId.values().forEach {
                cacheByEndpoint[APIEndpoint.valueOf(it.name)] = it
            }
        }

        /**
         * Preview mode needs the minimal data requirement, no update and the json cache. In
         * preview mode the sizes are not computed here, since handleJsons computes them once the
         * file list arrives. Each step marks everything before it as done and returns the
         * progress, counting documents only for DOCUMENTS.
         */
        fun prepareDownload(downloadMode: DataRequirement, isUpdate: Boolean, downloadStep: DownloadState.DownloadStep): Int {
            val model = Model.controller()
            DownloadState.enablePreviewMode = downloadMode === DataRequirement.REQUIRED_WITH_MINIMAL_DATA &&
                    !isUpdate && model.isCachedJsonEnabled

            if (!DownloadState.enablePreviewMode) {
                DownloadState.computeApisSizes()
            }

            when (downloadStep) {
                DownloadState.DownloadStep.API -> {
                    // The API step cannot start without the endpoint to resume from.
                    val nextEndpoint = downloadStep.nextEndpoint
                            ?: throw IllegalArgumentException("Cannot prepare download for api step without an endpoint to start with !")

                    DownloadState.resetApiStateTo(nextEndpoint)
                    DownloadState.postProcessSteps = 0
                    DownloadState.documentSizeReal = 0
                    DownloadState.documentSizeRealDone = 0
                    DownloadState.updateDocumentStepsDone()
                }
                DownloadState.DownloadStep.POST_PROCESS -> {
                    DownloadState.apiStepsDone = DownloadState.apiSteps
                    DownloadState.postProcessSteps = 0
                    DownloadState.documentSizeReal = 0
                    DownloadState.documentSizeRealDone = 0
                    DownloadState.updateDocumentStepsDone()
                }
                DownloadState.DownloadStep.DOCUMENTS ->  {
                    DownloadState.apiStepsDone = DownloadState.apiSteps
                    // 10 is the value postProcessDatabase sets when it finishes, so this step
                    // counts post-processing as complete.
                    DownloadState.postProcessSteps = 10
                    // Restores the saved total and done sizes, or 0 when absent, so document
                    // progress resumes where it stopped.
                    DownloadState.documentSizeReal = downloadStep.savedDocumentSize ?: 0
                    DownloadState.documentSizeRealDone = downloadStep.alreadyDownloadedDocuments ?: 0
                    DownloadState.updateDocumentStepsDone()
                }
                else -> {}
            }

            DownloadState.log("Prepare download : ${if (DownloadState.enablePreviewMode) "Use estimated mode" else "Use classic mode"}")
            return DownloadState.currentProgress(downloadStep == DownloadState.DownloadStep.DOCUMENTS)
        }

        fun postProcessDatabase(): Single<Int> {
            // Post-processing is told whether the json cache and the estimated mode are in use; on
            // completion the post-process part is set to its full 10 and the new progress is
            // emitted.
            return DataPostProcessor(DataLayer.instance).postProcessDatabase(Model.controller().isCachedJsonEnabled, DownloadState.useEstimatedMode)
                    .toSingle {
                        DownloadState.postProcessSteps = 10
                        DownloadState.log("Post processed finished")
                        DownloadState.currentProgress(isDocuments = false)
                    }
        }

        fun getDataForDiff(endpoint: APIEndpoint): Single<Pair2<List<Long>, Long>> {
            val cacheId = (DataManager.getCache() as CacheManager).cacheFor(cacheByEndpoint[endpoint]!!)

            // cache() replays the stored update value to later subscribers instead of querying
            // again.
            val updatesStream = Database.getCacheManager()
                                        .cacheUpdates(Optional.of(cacheId.name))
                                        .cache()
            // The pair holds the ids stored in the endpoint's cache first and the last update
            // value second.
            return Database.getCacheManager()
                    .getIdsOf(cacheId.name)
                    .zipWith(updatesStream, {ids, lastUpdate -> Pair2(ids, lastUpdate)})

        }

        /**
         * Same update value as in getDataForDiff, without the stored ids.
         */
        fun getLastUpdate(endpoint: APIEndpoint): Single<Long> {
            val cacheId = (DataManager.getCache() as CacheManager).cacheFor(cacheByEndpoint[endpoint]!!)

            return Database.getCacheManager()
                .cacheUpdates(Optional.of(cacheId.name))
                .cache()
        }

        fun removeData(endpoint: APIEndpoint, toRemoveData: Flowable<ValueMap>): Completable {
            val cacheId = (DataManager.getCache() as CacheManager).cacheFor(cacheByEndpoint[endpoint]!!)

            // Each row's ids are converted with toLong, which drops any fraction (12.0 becomes
            // 12); flatMapCompletable runs the removals of all rows together and completes once
            // all of them have.
            return toRemoveData.flatMapCompletable { removableContent ->
                val ids = removableContent.getBigDecimalList("ids")
                        .map { it.toLong() }
                val toRemove = Removable(ids)

                Database.getCacheManager().remove(toRemove, cacheId).ignoreElement()
            }
        }

        /**
         * When the retry endpoint has a cache, progress is reset to that endpoint and only its
         * cache is emptied; otherwise absent is passed to emptyCaches.
         */
        fun onApiError(apiForRetry: Optional<APIEndpoint>, onError: Consumer<Throwable>) {
            val cacheToEmpty =
                if (apiForRetry.isPresent) {
                    if (cacheByEndpoint.containsKey(apiForRetry.get())) {
                        DownloadState.resetApiStateTo(apiForRetry.get()!!)
                        Optional.of(cacheByEndpoint[apiForRetry.get()]!!)
                    } else
                        Optional.absent<CacheId>()
                } else
                    Optional.absent<CacheId>()

            (DataManager.getCache() as CacheManager).emptyCaches(cacheToEmpty, onError)
        }

        fun downloadEndpoint(endpoint: APIEndpoint, call: ApiCall, rawData: Flowable<ValueMap>, date: Flowable<Date>,
                                    isRetryOrResume: Boolean, isFirst: Boolean, isLast: Boolean): Single<Int> {

            // The JSONS endpoint only rebuilds the plans from its file list and writes no cache
            // data; every other endpoint is saved through downloadApiData.
            val savePagedCall = (if (endpoint == APIEndpoint.JSONS)
                instance().handleJsons(rawData)
            else
                instance().downloadApiData(endpoint, call, rawData, date, isRetryOrResume, isFirst, isLast))
                    .toSingle {
                        val apiPlan = infoOf(endpoint)

                        // Each call adds at most apiSteps; for example with apiSteps 100 a call
                        // worth 120 steps adds 100. The running total itself is not capped here.
                        DownloadState.apiStepsDone += DownloadState.stepsFor(apiPlan, call).coerceAtMost(DownloadState.apiSteps)
                        DownloadState.log("Api finished : ${apiPlan.apiName}")

                        DownloadState.currentProgress(false)
                    }

            return savePagedCall
        }

        fun downloadAllFiles(downloadMode: DataRequirement, downloadListener: ProgressListener): Pair2<Long, Single<Boolean>> {
            val downloadState = FileDownloader.downloadAllFiles(downloadMode, object : FileDownloader.DownloadCallback {
                override fun onFileDownloaded(fileSize: Long) {
                    // Done size is capped at the total, so files larger than planned cannot push
                    // it past 100 percent.
                    DownloadState.documentSizeRealDone = (DownloadState.documentSizeRealDone + fileSize).coerceAtMost(DownloadState.documentSizeReal)

                    // Document steps are the done fraction times documentStepSize, truncated and
                    // capped. With a total of 200000, 50000 done and a step size of 40: 25
                    // percent, so 10 steps. A total of 0 gives 0.
                    DownloadState.documentStepsDone = (if (DownloadState.documentSizeReal == 0L) 0.0
                            else DownloadState.documentSizeRealDone.toDouble() * 100 / DownloadState.documentSizeReal.toDouble())
                            .let { it * DownloadState.documentStepSize.toDouble() / 100 }
                            .coerceAtMost(DownloadState.documentStepSize.toDouble()).toInt()

                    val apiStepsDone = DownloadState.currentProgress(isDocuments = true)
                    downloadListener.onProgress(DownloadState.documentSizeRealDone, DownloadState.documentSizeReal, apiStepsDone)
                }
            })

            // The total keeps the larger of the downloader's size and the size restored in
            // prepareDownload, so a resumed download does not shrink it.
            DownloadState.documentSizeReal = downloadState.first.coerceAtLeast(DownloadState.documentSizeReal)
            DownloadState.log("Set the document size to ${DownloadState.documentSizeReal}")
            // Computed once before any file arrives, so a resumed download shows its saved
            // progress at once.
            DownloadState.documentStepsDone = (if (DownloadState.documentSizeReal == 0L) 0.0
                    else DownloadState.documentSizeRealDone.toDouble() * 100 / DownloadState.documentSizeReal.toDouble())
                    .let { it * DownloadState.documentStepSize.toDouble() / 100 }
                    .coerceAtMost(DownloadState.documentStepSize.toDouble()).toInt()

            // The returned size is the downloader's own value, not the larger total kept in
            // DownloadState.
            return downloadState
        }
    }
}
