/*
 * Caches trends in a trends table of _id and position, and rebuilds Trend objects from it. Server
 * content goes through add, where TrendMapper turns each item into a one-row insert and a missing
 * position defaults to zero. Reads go through databaseResultFor, for all rows or a single id, and
 * extractTrend builds a Trend from the first two cursor columns, its ppois and session data.
 * trends exposes a cached Flowable filled by TrendPublisher on the computation scheduler, while
 * getTrendNow reads one trend synchronously.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.DataManager
import app.database.sql.APIContent
import app.database.sql.DBInsertList
import app.database.sql.DBResult
import app.database.sql.DBResult.DataType
import app.database.sql.SQLBuilder
import app.database.sql.TypedValues
import app.database2.SqlDatabase
import app.datalayer.AppSession
import app.datalayer.DataLayer
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Trend
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * Cache for Trends table
 */
class TrendCache(cacheManager: CacheManager, dataLayer: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, dataLayer) {
    /**
     * The getter builds a new Flowable on each access, so cache() shares emissions only among
     * subscribers of one returned instance; keep that instance so TrendPublisher does not run
     * again.
     */
    val trends: Flowable<Trend>
        get() = Flowable.create(
            TrendPublisher(this),
            BackpressureStrategy.BUFFER
        )
            .subscribeOn(Schedulers.computation())
            .cache()

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        return content.map(TrendMapper)
    }

    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            (database as SqlDatabase).execSQL("DROP TABLE IF EXISTS trends")
        } else {
            (database as SqlDatabase).delete("trends", null)
        }
    }

    override fun create() {
        (database as SqlDatabase).execSQL(
            "CREATE TABLE trends (" + "_id INTEGER PRIMARY KEY," + "position INTEGER" + " )"
        )
    }

    fun getTrendNow(trendId: Long): Trend? {
        var trend: Trend? = null
        // use closes the result even if extractTrend throws, and only the first row is read; null
        // is returned both when no row matches and when extractTrend rejects the trend.
        databaseResultFor(trendId).use { result ->
            if (result.moveToNext()) {
                trend = extractTrend(result)
            }
        }
        return trend
    }

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun tableName(): String = "trends"

    fun databaseResultFor(trendId: Long? = null): DBResult {
        val query = SQLBuilder.createQuery(50).apply {
            selectColumns("trends", false)
            from("trends")
            // With a null trendId no filter is added and every trend row is returned; the two LONG
            // types assume the columns _id then position.
            trendId?.let { whereLong("trends", "_id", it) }
        }
        return (database as SqlDatabase).query(
            query.toString(),
            DataType.LONG, DataType.LONG
        )
    }

    fun extractTrend(cursor: DBResult): Trend? {
        val trendId = cursor.getLong(0)
        val trendPosition = cursor.getLong(1)
        val trend = Trend(trendId, trendPosition, DataManager.getPpoiCache().ppoisOfTrend(trendId))
        AppSession.getInstance().populate(trend)
        // A trend that still has no photo after populate is reported as null, so callers treat it
        // as missing.
        return if (!trend.photo().isPresent) {
            null
        } else trend
    }

    /**
     * This maps from the server result to a table result.
     */
    internal object TrendMapper : Function<APIContent, DBInsertList> {

        override fun apply(trend: APIContent): DBInsertList {
            val values = TypedValues()
            val tableRows = ArrayList<TypedValues>()

            values.put("_id", trend.getLongOrNull("id"))
            values.put("position", trend.getLongOrZero("position"))

            tableRows.add(values)
            return DBInsertList("trends", tableRows)
        }
    }
}
