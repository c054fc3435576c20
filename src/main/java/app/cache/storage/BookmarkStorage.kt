/*
 * Keeps the ids of bookmarked furniture in a one-column bookmarks table and exposes reads and
 * writes as RxJava types. The add and remove Completables do their work only when subscribed, each
 * inside a transaction. On success they push a signal into changes, which makes observeIds read
 * the table again. create must run before the other calls.
 */
package app.cache.storage

import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.DBResult
import app.database.sql.TypedValues
import app.database2.SqlDatabase
import app.datalayer.DataLayer
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

/**
 * Storage API for Bookmarks
 */
class BookmarkStorage(
    storageManager: StorageManager,
    dataLayer: DataLayer.DataLayerType?
) : BaseStorage(storageManager, dataLayer) {

    /** Signalled after each change of the bookmarks. */
    private val changes = PublishProcessor.create<Unit>()

    /**
     * The ids of the bookmarked furniture (as text, as the furniture lookups take them), now and
     * again after each change of the bookmarks.
     */
    fun observeIds(): Flowable<List<String>> =
        changes.onBackpressureLatest().startWith(Unit).concatMapSingle { readIds() }

    /**
     * Queries only when subscribed, on the subscribing thread. Ids come back as longs and become
     * strings, and use closes the cursor even if reading throws.
     */
    private fun readIds() = io.reactivex.Single.fromCallable {
        val builder = SQLBuilder.createQuery(20)
        builder.selectColumns("bookmarks", true, "furniture_id")
        builder.from("bookmarks")
        database.query(builder.toString(), DBResult.DataType.LONG).use { cursor ->
            val ids = ArrayList<String>()
            while (cursor.moveToNext()) ids.add(cursor.asLongOrZero(0).toString())
            ids
        }
    }

    override fun create() {
        // INTEGER PRIMARY KEY makes each furniture_id unique, so inserting an id already present
        // is rejected rather than stored twice.
        database.execSQL("CREATE TABLE bookmarks (furniture_id INTEGER PRIMARY KEY )")
        database.execSQL("CREATE INDEX bookmarks_furniture_id_idx ON bookmarks(furniture_id ASC)")
    }

    override fun empty() {
        database.execSQL("DROP TABLE IF EXISTS " + "bookmarks")
    }

    /**
     * An id with no row is not an error. Only a negative delete result throws, which fails the
     * Completable, so no change signal is sent.
     */
    fun remove(pFurnitureIds: List<Long>): Completable = Completable.fromAction {
        runInTransaction {
            pFurnitureIds.forEach { id ->
                if (database.delete(
                        "bookmarks",
                        SQLBuilder.equalsLong(
                            tableName = "bookmarks",
                            columnName = "furniture_id",
                            value = id
                        )
                    ) < 0) throw RuntimeException("Cannot remove from bookmarks : $pFurnitureIds")
            }
        }
    }.doOnComplete { changes.onNext(Unit) }

    /**
     * Checks isCancelled between rows so a cancelled reader stops early. cache() runs the query
     * once, on the first subscription, and replays those ids to every later subscriber, so later
     * adds or removes never show here.
     */
    fun getBookmarks(): Flowable<Long> = Flowable.create<Long>({ subscriber ->
        val builder = SQLBuilder.createQuery(20)
        builder.selectColumns("bookmarks", true, "furniture_id")
        builder.from("bookmarks")
        database.query(builder.toString(), DBResult.DataType.LONG).use { cursor ->
            try {
                while (!subscriber.isCancelled && cursor.moveToNext()) {
                    subscriber.onNext(cursor.asLongOrZero(0))
                }
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }, BackpressureStrategy.BUFFER)
        .subscribeOn(Schedulers.computation())
        .cache()

    /**
     * True when the filtered query yields at least one row.
     */
    fun isInBookmarks(pFurnitureId: Long): Boolean {
        val builder = SQLBuilder.createQuery(20)
        builder.selectColumns("bookmarks", false, "furniture_id")
        builder.from("bookmarks")
        builder.whereLong("bookmarks", "furniture_id", pFurnitureId)
        return database.query(builder.toString()).use { result ->
            result.moveToNext()
        }
    }

    fun add(pFurnitureIds: List<Long>): Completable = Completable.fromAction {
        runInTransaction {
            // All ids go in one insert call as rows of a single TableRows. Any returned row id
            // below zero throws with the whole list, which fails the Completable, so no change
            // signal is sent.
            database.insert(
                listOf(
                    TableRows(
                        "bookmarks",
                        pFurnitureIds.map { id ->
                            TypedValues().apply {
                                putLong("furniture_id", id)
                            }
                        }
                    )
                )
            ).forEach { rowId ->
                if (rowId < 0) throw RuntimeException("Cannot add to bookmarks : $pFurnitureIds")
            }
        }
    }.doOnComplete { changes.onNext(Unit) }

}
