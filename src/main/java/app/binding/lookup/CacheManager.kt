/*
 * Owns the catalog cache database. Registered stores get their tables in onCreate, and the manager
 * runs the download, removal and bookkeeping queries. Each api page goes through download, which
 * chains store preparation, row insertion and the refresh date; refresh_dates then feeds
 * cacheUpdates for the next diff request. cache_state records how far a download got. Stores must
 * be registered before the database is created, because onCreate builds tables only for the stores
 * present at that moment.
 */
package app.binding.lookup

import app.cache.tables.BaseCache
import app.cache.tables.DocumentFileTable
import app.cache.tables2.DocumentTable
import app.database.DatabaseDriver
import app.database.TransactionalDatabase
import app.database.sql.DBResult
import app.database.sql.RefreshDateMapper
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.ValueMap
import app.datalayer2.ScopedTransactionRunner
import app.function.Consumer
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Date
import com.talrerel.osmose.core.model.objects.server.Removable
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Manager of the catalog cache database (catalog_cache.db): owns one [CacheStore] per [CacheId],
 * creates their tables, and runs their writes in nestable transactions.
 */
class CacheManager : TransactionalDatabase(), CacheMarker, ScopedTransactionRunner {

    /**
     * One cache per list endpoint of the server, plus the single-object ones.
     */
    enum class CacheId {
        ACCESSORIES,
        ASSEMBLY_CONFIGURATIONS,
        ASSEMBLY_LINKS,
        ASSEMBLY_LOCATIONS,
        ASSEMBLY_LOCATION_LINKS,
        ASSEMBLY_THEMES,
        ASSEMBLY_THEME_LINKS,
        CATALOGS,
        CATALOG_CONFIGURATIONS,
        CATALOG_LANG_LINKS,
        CATEGORIES,
        CATEGORY_CAPTURES_LINKS,
        COLLECTIONS,
        COMPANIES,
        DOCUMENTS,
        DRESSING_CONFIGURATION,
        DRESSING_SHADE_LINKS,
        DYNAMIC_FIELD_LINKS,
        ECOLIX_CONFIGURATION_MATCHING,
        ECOLIX_OPTIONS,
        FURNITURES,
        FURNITURE_VARIANTS,
        FURNITURE_VARIANT_LINKS,
        HOMEPAGES,
        LANGS,
        LOCATION_OVERRIDES,
        OPTIONS,
        OPTION_ITEM,
        PHOTO_VERSION,
        POIS,
        PPOIS,
        PREDEFINED_PROJECT,
        PRICE_CONFIGURATION,
        PRICE_CONFIGURATION_LINK,
        PRODUCT_SHEET_FIELDS,
        SERVER_CAPTURES,
        SHADES,
        SHADE_CATEGORIES,
        SHADE_CATEGORY_LINKS,
        STRUCTURES,
        TAGS,
        TAG_LINKS,
        THEMES,
        THEME_LINKS,
        TRENDS,
        USER_INFOS,
        VERSION,
        ZONES,
        ZONE_LINKS,
        ZONE_OVERRIDES,
    }

    /**
     * The store a unit of work writes for, and the manager that runs it.
     */
    class Task(val manager: CacheManager, val store: CacheStore)

    /**
     * Keeps insertion order, so onCreate creates tables and emptyCaches empties stores in
     * registration order.
     */
    private val caches = LinkedHashMap<CacheId, CacheStore>()

    /**
     * Registers the store of [id]; its tables are created with the database.
     */
    fun register(id: CacheId, store: CacheStore) {
        /**
         * Registering the same id again replaces the store but keeps its original position in the
         * map.
         */
        caches[id] = store
    }

    fun cacheFor(id: CacheId): CacheStore =
        caches[id] ?: throw IllegalStateException("No cache registered for $id")

    /**
     * Returns the live map, not a copy, typed as read-only.
     */
    fun caches(): Map<CacheId, CacheStore> = caches

    /**
     * Throws ClassCastException if the LANGS store is not a LanguageCache.
     */
    fun languageCache(): app.cache.tables.LanguageCache = cacheFor(CacheId.LANGS) as app.cache.tables.LanguageCache

    /**
     * database() and driver() return the same object.
     */
    fun database(): DatabaseDriver = getDatabase()

    fun driver(): DatabaseDriver = getDatabase()

    fun execute(action: () -> Unit) = runInTransaction(action)

    /**
     * Created on first use; fileDao and documentFileTable return this one instance.
     */
    private val documentFiles by lazy { DocumentFileTable(this) }

    /**
     * The documents table: the media files listed by the server and their download state.
     */
    fun fileDao(): DocumentFileTable = documentFiles

    fun documentFileTable(): DocumentFileTable = documentFiles

    /**
     * Matches by identity. A store registered under two ids gives the first id in order, and an
     * unregistered store gives null.
     */
    private fun idOf(store: CacheStore): CacheId? = caches.entries.firstOrNull { it.value === store }?.key

    /**
     * Writes one page of [call] into [store]: the first page prepares the store (emptied unless the
     * server sends a diff for it), each page's rows are inserted in one transaction, and the last
     * page records the server date of the data.
     */
    fun download(apiMode: ApiMode, call: ApiCall, rawData: Flowable<ValueMap>, date: Flowable<Date>,
                 serverDiffConfiguration: Map<CacheId, Boolean>, store: CacheStore,
                 isRetryOrResume: Boolean, isFirst: Boolean, isLast: Boolean): Completable {
        // Only the first page prepares the store, so a call with several pages prepares it once
        // and later pages only add rows.
        val prepare = Completable.fromAction {
            if (isFirst && store is BaseCache) {
                // A store with no id, or with no entry in the configuration, is prepared as a
                // non-diff download.
                val isDiff = idOf(store)?.let { serverDiffConfiguration[it] } ?: false
                executeInTransaction { store.prepareForUpdate(isRetryOrResume, isDiff) }
            }
        }
        // All rows of the page are collected into one list and written by a single InsertRowsTask.
        val rows = store.callApi(call, rawData)
            .toList()
            .flatMapCompletable { inserts -> Completable.fromRunnable(InsertRowsTask(Task(this, store), inserts)) }
        // The date is recorded only after the last page, so an interrupted download keeps the
        // previous date, and the next diff starts from that older date.
        val refreshDate = if (isLast) {
            date.compose(RefreshDateMapper(store.name))
                .toList()
                .flatMapCompletable { inserts -> Completable.fromRunnable(InsertRowsTask(Task(this, store), inserts)) }
        } else {
            Completable.complete()
        }
        // andThen runs the steps in order, so the rows are subscribed only after preparation ends;
        // the whole chain runs on the io scheduler.
        return prepare.andThen(rows).andThen(refreshDate).subscribeOn(Schedulers.io())
    }

    /**
     * The latest server date recorded for the table [tableName], or for any table when absent; 0
     * when none was recorded.
     */
    fun cacheUpdates(tableName: Optional<String>): Single<Long> = Single.fromCallable {
        val sql = SQLBuilder.createQuery(80)
        sql.selectMax(REFRESH_DATES, "timestamp")
        sql.from(REFRESH_DATES)
        if (tableName.isPresent) {
            // With a table name this matches at most one row, because table_name is unique and
            // replaced on conflict.
            sql.whereEquals(REFRESH_DATES, "table_name", tableName.get())
        }
        // MAX over no rows still returns a single NULL row, hence the zero fallback.
        database().query(sql.toString(), DBResult.DataType.LONG).use { result ->
            if (result.moveToNext()) result.asLongOrZero(0) else 0L
        }
    }

    /**
     * The ids of the rows of [tableName]; for the documents table, the server ids of the documents.
     */
    fun getIdsOf(tableName: String): Single<List<Long>> = Single.fromCallable {
        val sql = SQLBuilder.createQuery(60)
        // The documents table is read by internal_id instead of _id.
        if (tableName == DocumentFileTable.TABLE) {
            sql.selectColumns(tableName, false, "internal_id")
        } else {
            sql.selectColumns(tableName, false, "_id")
        }
        sql.from(tableName)
        val ids = ArrayList<Long>()
        database().query(sql.toString(), DBResult.DataType.LONG).use { result ->
            while (result.moveToNext()) {
                ids.add(result.asLongOrZero(0))
            }
        }
        // The cast only widens the type to a read-only list.
        ids as List<Long>
    }

    /**
     * Deletes from [store]'s table the rows the server removed; emits the number of rows deleted.
     */
    fun remove(toRemove: Removable, store: CacheStore): Single<Long> =
        Flowable.create(ChunkedIdPublisher(this, toRemove.ids, store.name), BackpressureStrategy.BUFFER)
            .reduce(0L) { total, deleted -> total + deleted }

    /**
     * Empties the cache of [cacheId], or every cache when absent; a failure goes to [onError].
     */
    fun emptyCaches(cacheId: Optional<CacheId>, onError: Consumer<Throwable>) {
        try {
            // Every store is emptied inside one transaction; a failure in any of them reaches
            // onError instead of propagating.
            executeInTransaction {
                // An id with no registered store throws here, and that also ends in onError.
                val stores = if (cacheId.isPresent) listOf(cacheFor(cacheId.get())) else caches.values.toList()
                for (store in stores) {
                    (store as? BaseCache)?.emptyInternal(false)
                }
                // Only a full wipe also resets cache_state and the refresh dates; emptying a
                // single cache leaves refresh_dates untouched.
                if (!cacheId.isPresent) {
                    CacheStateHolder.clearState(database())
                    // A null where clause deletes every row.
                    database().delete(REFRESH_DATES, null)
                }
            }
        } catch (e: Exception) {
            onError.accept(e)
        }
    }

    /**
     * Every server api has been written: recorded so a restart goes on with the post-processing.
     */
    fun onApiDownloadFinished() {
        executeInTransaction { CacheStateHolder.updateState(database(), isApiDownloadFinished = true) }
    }

    /**
     * Records the sizes the progress is computed from: the json data and the estimated documents.
     */
    fun updateSizes(jsonSize: Long, estimatedDocumentSize: Long) {
        executeInTransaction {
            CacheStateHolder.updateState(database(), lastJsonSize = jsonSize, lastEstimatedDocumentSize = estimatedDocumentSize)
        }
    }

    /**
     * The same as execute; both delegate to runInTransaction.
     */
    fun executeInTransaction(action: () -> Unit) = runInTransaction(action)

    /**
     * Whether every document of the furniture [furnitureId] and of its structure (its photos and
     * its 3D model) is downloaded or given up.
     */
    fun isCached(furnitureId: Long): Boolean {
        // Counts the documents not yet downloaded or ignored that belong to the furniture or to
        // its structure; no such row means the count is 0.
        val sql = "SELECT COUNT(*) FROM documents WHERE downloaded = 0 AND ignored = 0 AND" +
            " ((fileable_type = 'furniture' AND fileable_id = ?) OR" +
            " (fileable_type = 'structure' AND fileable_id = (SELECT structure_id FROM furnitures WHERE _id = ?)))"
        // The same id fills both placeholders: the furniture's own documents and the subquery for
        // its structure.
        val id = furnitureId.toString()
        // The cast to SqlDatabase reaches the raw connection; a driver of any other type throws
        // ClassCastException.
        return (database() as app.database2.SqlDatabase).dbInternal().rawQuery(sql, arrayOf(id, id)).use { cursor ->
            !cursor.moveToFirst() || cursor.getLong(0) == 0L
        }
    }

    /**
     * Upgrading rebuilds the cache: the server data is downloaded again.
     */
    override fun needsUpgrade(oldVersion: Int, newVersion: Int): Boolean = newVersion > oldVersion

    /**
     * Runs when the database is created: the shared tables come first, then the tables of every
     * registered store.
     */
    override fun onCreate() {
        val database = database()
        // cache_state holds the download progress flags and the sizes written by updateSizes.
        database.execSQL(
            "CREATE TABLE cache_state (_id INTEGER PRIMARY KEY, is_api_download_finished BOOLEAN,"
                + " is_post_process_finished BOOLEAN, last_json_size INTEGER, last_estimated_document_size INTEGER)"
        )
        // UNIQUE ON CONFLICT REPLACE makes a new date for a table overwrite its old row, so each
        // table keeps only its latest date.
        database.execSQL(
            "CREATE TABLE $REFRESH_DATES (_id INTEGER PRIMARY KEY, table_name TEXT UNIQUE ON CONFLICT REPLACE,"
                + " timestamp INTEGER)"
        )
        // The documents table and its four indexes are created by the manager, not by a store.
        database.execSQL(DocumentTable.documentsTableName)
        database.execSQL(DocumentTable.fileableIndexSql)
        database.execSQL(DocumentTable.fileTypeIndexSql)
        database.execSQL(DocumentTable.downloadedIndexSql)
        database.execSQL(DocumentTable.internalIndexSql)
        // A store registered after this runs gets no tables until the database is created again.
        for (store in caches.values) {
            store.create()
        }
    }

    companion object {
        private const val REFRESH_DATES = "refresh_dates"
    }
}
