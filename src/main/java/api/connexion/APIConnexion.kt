/*
 * Builds one process-wide set of Retrofit clients for the app's server calls and turns their
 * failures into the app's error types. The companion's init builds the single instance from three
 * base urls and getInstance hands it out. getApi and spiAuthApi read their services from that
 * instance, so init must run first, and only spiAuthApi initialises by itself. All clients share
 * one http client, a Gson converter and an RxJava 2 call adapter, so their calls return Single
 * streams.
 */
package api.connexion

import android.content.Context
import app.ui.util.NetworkUtil
import errors.ErrorCodeException
import errors.LoginException
import errors.NetworkException
import errors.RemoteException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException
import com.google.gson.GsonBuilder
import com.talrerel.osmose.android.api.ApiService
import com.talrerel.osmose.android.maga.R
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Retrofit
import sdk.http.HttpClientHolder
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Builds the Retrofit services of the catalog server: DIRECT for the API itself, CACHED for the
 * pre-built json files. Their base urls are resources.
 */
class APIConnexion private constructor(
    directUrl: String,
    cachedUrl: String,
    private val spiUrl: String,
) {

    /**
     * Keys of the services map; each mode has its own base url.
     */
    enum class APIMode {
        DIRECT,
        CACHED,
    }

    /**
     * The SPI connector's authentication API.
     */
    interface SpiAuthApi {
        @POST("authentication")
        fun authentication(@Body body: RequestBody): Single<Map<String, Any>>

        /** Sends a project quote under an open session; the answer holds the project's address. */
        @POST("project")
        fun sendProject(@Body quote: Map<String, Any>): Single<Map<String, Any>>
    }

    /**
     * The application context, for the network state; set by init(context).
     */
    lateinit var context: Context

    /**
     * The error of a server call as the download handles it: a refused login, a missing network,
     * an http status, or the server refusing the request.
     */
    fun mapError(error: Throwable, isFileDownload: Boolean, isLastChance: Boolean): Throwable = when (error) {
        is HttpException -> when {
            // For file downloads this branch and the next are skipped, so every http status
            // becomes an ErrorCodeException.
            !isFileDownload && (error.code() == 401 || error.code() == 403) -> LoginException(error.message())
            // Other 4xx statuses, apart from 404 and 408, mean the server rejects the request
            // itself: 422 becomes RemoteException(422), while 404, 408 and every 5xx fall through
            // to ErrorCodeException.
            !isFileDownload && error.code() in 400..499 && error.code() != 404 && error.code() != 408 ->
                RemoteException(error.code(), error.message())
            else -> ErrorCodeException(error.code(), error)
        }
        is UnknownHostException, is ConnectException, is SocketTimeoutException ->
            if (isLastChance || !NetworkUtil.isNetworkConnected(context)) NetworkException(error) else error
        else -> error
    }

    /**
     * The user logged in for the calls; cleared on logout.
     */
    var connectedUser: String? = null

    /**
     * Both services are built in the constructor, so a malformed url fails in init rather than at
     * the first call.
     */
    private val services = mapOf(
        APIMode.DIRECT to build(directUrl).create(ApiService::class.java),
        APIMode.CACHED to build(cachedUrl).create(ApiService::class.java),
    )

    /**
     * Retrofit rejects a base url that does not end with a slash, and it resolves relative paths
     * such as "authentication" against that url.
     */
    private fun build(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(HttpClientHolder.client())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    companion object {
        // Each init call replaces this, and services fetched earlier keep the old instance's
        // clients.
        private var instance: APIConnexion? = null

        @JvmStatic
        fun init(context: Context) {
            // The three urls are read from string resources of the given context.
            init(
                context.getString(R.string.api_direct_url),
                context.getString(R.string.api_cached_url),
                context.getString(R.string.api_spi_url),
            )
            // Set after construction because the constructor takes no context; the application
            // context is kept so the singleton holds no activity.
            getInstance().context = context.applicationContext
        }

        @JvmStatic
        fun init(directUrl: String, cachedUrl: String, spiUrl: String) {
            // This overload leaves context unset. Until init(Context) runs, mapError throws
            // UninitializedPropertyAccessException when it has to check the network.
            instance = APIConnexion(directUrl, cachedUrl, spiUrl)
        }

        /**
         * Throws IllegalStateException when called before init().
         */
        @JvmStatic
        fun getInstance(): APIConnexion = instance ?: throw IllegalStateException("APIConnexion.init() was not called")

        /**
         * The service of [mode], resolved when subscribed.
         */
        @JvmStatic
        fun getApi(mode: APIMode): Single<ApiService> = Single.fromCallable { getInstance().services.getValue(mode) }

        @JvmStatic
        fun spiAuthApi(context: Context): SpiAuthApi {
            if (instance == null) {
                // Lets the send flow reach the connector even when nothing has initialised the
                // instance in this process yet.
                init(context)
            }
            // Each call builds a new Retrofit client and service; unlike DIRECT and CACHED, they
            // are not kept in the services map.
            return getInstance().build(getInstance().spiUrl).create(SpiAuthApi::class.java)
        }
    }
}
