/*
 * Builds ExoPlayer data sources that serve media from one on-disk SimpleCache under the app's
 * cache directory and fetch misses over HTTP. The cache is opened the first time a data source is
 * built, and every later source shares that instance. Each source pairs a fresh HTTP-backed
 * upstream with a file reader and a cache writer. The bandwidth listener is attached to both the
 * HTTP factory and the upstream source.
 */
package app.model.link

import android.content.Context
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import com.talrerel.osmose.android.maga.R
import java.io.File

/** Creates data sources that read media through a local cache. */
class CacheFactory(private val context: Context, private val bandwidthMeter: TransferListener) : DataSource.Factory {

    private var cacheCreated = false

    /**
     * The Long suffix keeps 100 × 1024 × 1024 = 104,857,600 from overflowing Int. It is the
     * CacheDataSink fragment size, the most bytes written to one cache file before a new one
     * starts.
     */
    private val max_cache_size = 100L * 1024 * 1024
    /**
     * Also 104,857,600 bytes, used as the evictor's total budget: least recently used spans are
     * removed once the whole cache grows past it.
     */
    private val max_file_size = 100L * 1024 * 1024

    /**
     * Kotlin's default lazy is synchronized, so concurrent first callers still get a single
     * SimpleCache on the media folder.
     */
    private val cacheLazy = lazy {
        val leastRecentlyUsedCacheEvictor = LeastRecentlyUsedCacheEvictor(max_file_size)
        cacheCreated = true
        val exoDatabaseProvider = ExoDatabaseProvider(context)
        SimpleCache(File(context.cacheDir, "media"), leastRecentlyUsedCacheEvictor, exoDatabaseProvider)
    }
    private val cache by cacheLazy

    /**
     * This is a plain lambda, not a lazy, so its body runs on every call. FLAG_BLOCK_ON_CACHE
     * makes a read wait while another source holds the cache lock for the same content.
     * FLAG_IGNORE_CACHE_ON_ERROR reads upstream only after a cache error.
     */
    private val dataSourceLazy = {
        val userAgent: String = Util.getUserAgent(context, context.getString(R.string.app_name))

        // Create a default HttpDataSourceFactory
        val httpDataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(bandwidthMeter)

        val upstreamDataSource = DefaultDataSource(context.applicationContext, httpDataSourceFactory.createDataSource()).apply { addTransferListener(bandwidthMeter) }

        CacheDataSource(cache,
            upstreamDataSource,
            FileDataSource(),
            CacheDataSink(cache, max_cache_size, CacheDataSink.DEFAULT_BUFFER_SIZE),
            CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null, null)
    }
    /**
     * Returns a new CacheDataSource instance on each call.
     */
    override fun createDataSource(): DataSource {
        return dataSourceLazy()
    }

}
