package app.binding.lookup

import app.database.sql.TableRows
import app.database.sql.ValueMap
import app.util.Pair2
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import java.io.File

/**
 * A [CacheStore] is a Database table cache. It will download values from a given Api, and update the
 * corresponding table accordingly
 */
interface CacheStore {
    /**
     * Name of this Cache.
     */
    val name: String

    /**
     * Maps the values fetched for [call] into rows of this store's tables.
     * @param call the API call to perform.
     * @param onFetched the fetched values
     * @return the rows built from the fetched values.
     */
    fun callApi(call: ApiCall, onFetched: io.reactivex.Flowable<ValueMap>): io.reactivex.Flowable<TableRows>

    /**
     * The files of this store matching the given [fileIds].
     * @return the matching files.
     */
    fun getFilesByIds(fileIds: List<Long>): List<File>

    /**
     * Create this CacheStore's tables.
     */
    fun create()

    /**
     * Starts the download of this store for the given [apiMode].
     * @param apiMode
     * @param cacheIds caches ids, mapped to whether they are activated.
     */
    fun startDownload(apiMode: ApiMode, cacheIds: Map<CacheManager.CacheId, Boolean>): io.reactivex.Completable

    /**
     * Partial download of some caches.
     */
    fun startPartialDownload(
        apiMode: ApiMode,
        anyOfDocumentCachesEnabled: Boolean,
        cacheIds: Map<CacheManager.CacheId, Boolean>,
    ): io.reactivex.Completable

    /**
     * Schema this cache's table should currently have in the local DB.
     */
    fun getTableSchema(): List<Pair2<String, String>>
}
