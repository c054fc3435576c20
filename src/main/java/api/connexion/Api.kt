/*
 * Builds lazy RxJava network requests for API plans and turns each JSON map response into a
 * ValueMap stream that subscribes on the io scheduler and retries through RetryObservable.
 * buildCalls walks every API type and call of a plan. For each call it picks the direct or cached
 * service from APIConnexion and the Retrofit method that fits the endpoint, call mode and list
 * shape, then hands the result to parseContent. The other functions reuse the direct service for
 * diffs, removals, the download-complete event and quotes. getCurrentDate goes back through
 * buildCalls on the TIME plan.
 */
package api.connexion

import android.content.Context
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.api.ApiService
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.APIHeader
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Date
import api.connexion.APIConnexion.APIMode
import app.errors.CodedException
import app.exception.MessageException
import app.cache.RetryObservable
import app.cache.RxUtils
import app.api.plan.ApiCacheDownloader
import app.api.plan.ApiPlan
import app.database.sql.ValueMap
import app.util.Pair2
import app.preferences2.AppPreferences
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

/**
 * Object which handles Retrofit calls for an [APIEndpoint]
 */
object Api {
    /**
     * GMT timestamp format, used for the TIMESTAMP_UNIX_GMT headers of POST calls
     */
    @JvmField
    val gmtFormat: DateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }

    /**
     * @return The list of [ApiCall] with their associated [Flowable] for the given [ApiPlan], and the given [Context],
     * With 1 element per call of each [ApiType]
     */
    fun buildCalls(context: Context, apiPlan: ApiPlan): List<Pair2<ApiCall, Flowable<ValueMap>>> {
        // Both services are resolved once for each buildCalls invocation and shared by every call
        // built below. Because they are Rx sources, no request runs until a returned Flowable is
        // subscribed.
        val directService = APIConnexion.getApi(APIMode.DIRECT)
        val cachedService = APIConnexion.getApi(APIMode.CACHED)
        // The output is ordered by apiPlan.apiTypes and then by callsFor for each type, so it
        // holds exactly one pair per call of each type.
        return apiPlan.apiTypes.flatMap { apiType ->
            apiPlan.callsFor(apiType).map { call ->
                // Use the direct API for TALREREL, unless the cached JSON can be used
                val endpointInfo = if ((!apiPlan.cacheEnabled || !apiPlan.endpoint.isCachedJsonCompatible()) && (apiType === ApiType.TALREREL)) directService else cachedService
                // The call is kept with its stream so callers can tell which result belongs to
                // which call. For example, with cacheEnabled true and a cached-JSON-compatible
                // endpoint, a TALREREL call uses the cached service. With cacheEnabled false it
                // uses the direct one. Any other ApiType always uses the cached service.
                Pair2(
                        call,
                        when (apiPlan.endpoint) {
                            // VERSION ignores call.mode and always issues a version request. The
                            // flag sent is the negation of the FULL_DOWNLOAD preference, which is
                            // read here at build time, so FULL_DOWNLOAD true sends false.
                            APIEndpoint.VERSION -> {
                                val getter = endpointInfo.flatMapPublisher { service -> service.version(call.url, !AppPreferences.getBooleanAppParameter(context, "FULL_DOWNLOAD"), TalrerelApplication.applicationId()) }
                                parseContent(apiPlan, getter)
                            }
                            else -> {
                                // isList picks the response shape. List responses pass through
                                // RxUtils.OptimizedListTransformer before the ValueMap mapping,
                                // and single-object responses do not.
                                val isList = apiType.isList(apiPlan.endpoint)
                                when (call.mode) {
                                    // A FAKE call still gets its pair in the result, but its
                                    // stream completes without emitting anything.
                                    ApiCallMode.FAKE -> {
                                        Flowable.empty<ValueMap>()
                                    }
                                    ApiCallMode.GET -> {
                                        if (isList) {
                                            val getList = endpointInfo.flatMapPublisher { service -> service.objects(call.url, TalrerelApplication.applicationId()) }.compose(RxUtils.OptimizedListTransformer<Map<String, Any>>())
                                            parseContent(apiPlan, getList)
                                        } else {
                                            val getObject = endpointInfo.flatMapPublisher { service -> service.`object`(call.url, TalrerelApplication.applicationId()) }
                                            parseContent(apiPlan, getObject)
                                        }
                                    }
                                    ApiCallMode.POST -> {
                                        // The headers are computed when buildCalls runs, not when
                                        // the request is subscribed. A TIMESTAMP_UNIX_GMT value
                                        // therefore records the build time, and every retry
                                        // resends that same value.
                                        val headers = HashMap<String, String>()
                                        // Any header other than the two handled below throws
                                        // IllegalArgumentException straight out of buildCalls
                                        // rather than as a stream error. The exception aborts
                                        // building the whole list.
                                        call.headers.forEach { (header, apiHeader) ->
                                            when (apiHeader) {
                                                APIHeader.TIMESTAMP_UNIX_GMT -> headers[header] = Api.gmtFormat.format(System.currentTimeMillis())
                                                APIHeader.APPLICATION_JSON -> headers[header] = "application/json"
                                                else -> throw IllegalArgumentException("Unsuported header : $apiHeader")
                                            }
                                        }
                                        if (isList) {
                                            // call.postParameters is sent unchanged as the request
                                            // body, tagged with the application/json media type,
                                            // alongside the headers built above.
                                            val postList = endpointInfo.flatMapPublisher { service -> service.objectsPost(call.url, headers, RequestBody.create(MediaType.parse("application/json"), call.postParameters)) }.compose(RxUtils.OptimizedListTransformer<Map<String, Any>>())
                                            parseContent(apiPlan, postList)
                                        } else {
                                            val postObject = endpointInfo.flatMapPublisher { service -> service.objectPost(call.url, headers, RequestBody.create(MediaType.parse("application/json"), call.postParameters)) }
                                            parseContent(apiPlan, postObject)
                                        }
                                    } else -> {
                                        // As with unknown headers, an unknown call mode throws
                                        // synchronously while the list is being built.
                                        throw IllegalArgumentException("Unsuported call mode : ${call.mode}")
                                    }
                                }
                            }
                        }
                )
            }
        }
    }

    /**
     * Transforms the raw content of a getter for the given [apiPlan]
     * to a [Flowable]<[ValueMap]>, subscribed on the io scheduler and retried on failure
     * @param apiPlan plan for which the getter is
     * @param getter basic getter from [Flowable]<[Map]>
     * @return the object list [Flowable]<[ValueMap]> from the [getter]
     */
    private fun parseContent(apiPlan: ApiPlan, getter: Flowable<Map<String, Any>>): Flowable<ValueMap> = getter
            .map { ValueMap(it, true) }
            .subscribeOn(Schedulers.io())
            .retryWhen(RetryObservable("Getting objects list for ${apiPlan.apiName}", false))

    /**
     * Downloads the Json representing a diff for an [ApiPlan], with a given [timestamp]
     */
    fun fetchDiff(apiPlan: ApiPlan, timestamp: Long): Flowable<ValueMap> = APIConnexion.getApi(APIMode.DIRECT)
            .flatMapPublisher { service -> service.diff(apiPlan.diffUrl!!, timestamp, TalrerelApplication.applicationId()) }
            .compose(RxUtils.OptimizedListTransformer<Map<String, Any>>())
            .map { ValueMap(it, true) }
            .subscribeOn(Schedulers.io())
            .retryWhen(RetryObservable("Getting objects diff for ${apiPlan.apiName}", false))

    /**
     * Downloads the Json representing the list of objects to remove for an [ApiPlan],
     * with a given [timestamp], and the list of [ids] already saved
     */
    fun fetchObjectsToRemove(apiPlan: ApiPlan, ids: List<Long>, timestamp: Long): Flowable<ValueMap> = APIConnexion.getApi(APIMode.DIRECT)
            .flatMapPublisher { service -> service.toRemove(apiPlan.removeUrl!!, ids, timestamp, TalrerelApplication.applicationId()) }
            .map { ValueMap(it, true) }
            .subscribeOn(Schedulers.io())
            .retryWhen(RetryObservable("Getting objects to remove for ${apiPlan.apiName}", false))

    /**
     * Notifies the server, through the SECURITY endpoint, that the download is complete
     */
    fun sendDownloadCompleteEvent(): Completable {
        // A non-successful HTTP response becomes a MessageException error carrying the status
        // code. The mapped "Success" value is then dropped by toCompletable. This chain has no
        // retryWhen, unlike the fetch functions.
        return APIConnexion.getApi(APIMode.DIRECT)
                .flatMap { service -> service.downloadCompleteEvent(ApiCacheDownloader.infoOf(APIEndpoint.SECURITY).directCall!!.url, TalrerelApplication.applicationId()) }
                .map { response -> if (!response.isSuccessful) throw MessageException("Bad response from server : ${response.code()}") else "Success" }
                .toCompletable()
                .subscribeOn(Schedulers.io())
    }

    /**
     * @return the current server date, as an [Observable]<[Date]>
     */
    fun getCurrentDate(context: Context): Observable<Date> = Observable
            .defer {
                // defer postpones buildCalls, including its preference read and service lookup,
                // until each subscription. Only the first built call is used. Each emitted map
                // must contain a "date" long, or the non-null assertion in the next step throws.
                buildCalls(context, ApiCacheDownloader.infoOf(APIEndpoint.TIME))[0].second.toObservable()
            }
            .map { map -> Date(map.getLongOrNull("date")!!) }

    /**
     * Sends a quote to the server
     */
    fun sendQuote(quote: Map<String, Any>): Single<String> = APIConnexion.getApi(APIMode.DIRECT)
            .flatMap { service -> service.quote(ApiCacheDownloader.infoOf(APIEndpoint.QUOTE_CONNECTOR).directCall!!.url, quote) }
            .map { response -> if (!response.isSuccessful) throw CodedException("Bad response from server : ${response.code()}", response.code()) else response.headers().get("result")!! }
            .subscribeOn(Schedulers.io())
}
