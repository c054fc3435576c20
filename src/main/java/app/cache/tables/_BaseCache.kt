/*
 * Gives single-table caches one shape. A subclass names its table, creates it, maps fetched items
 * to rows and lists its linked tables. This class plugs those into BaseCache: the table name
 * serves as the cache name, add answers callApi, and linkedTables gives the table schema.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.TableRows
import app.database.sql.ValueMap
import app.cache.tables.BaseCache.Companion.translations
import app.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable

/**
 * A cache of one table, written under its table name: [add] maps the fetched items into rows,
 * [emptyInternal] deletes the rows (or drops the table).
 */
abstract class _BaseCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : BaseCache(cacheManager, dataLayer) {

    abstract fun tableName(): String

    abstract fun add(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows>

    abstract fun linkedTables(): List<Pair2<String, String>>

    override val name: String
        get() = tableName()

    override fun callApi(call: ApiCall, onFetched: Flowable<ValueMap>): Flowable<TableRows> = add(call, onFetched)

    override fun getTableSchema(): List<Pair2<String, String>> = linkedTables()

    /**
     * Deletes the rows of the table, or drops it when [deleteTable].
     */
    override fun emptyInternal(deleteTable: Boolean) {
        // DROP TABLE IF EXISTS does nothing when the table is already gone. The other branch
        // leaves the table in place.
        if (deleteTable) database.execSQL("DROP TABLE IF EXISTS ${tableName()}") else database.delete(tableName(), null)
    }

    /**
     * Emptying the cache keeps the table whatever isRetry is. Only emptyInternal(true) drops it.
     */
    override fun emptyCache(isRetry: Boolean) = emptyInternal(false)

    companion object {
        /**
         * The translations of [content]: in [choice], else in the current catalog's choice when
         * [current], else in the choice of the catalog the content names.
         */
        fun translations(content: ValueMap, choice: TranslationChoice? = null, current: Boolean = false): TranslationInfo =
            content.translations(choice, current)
    }
}
