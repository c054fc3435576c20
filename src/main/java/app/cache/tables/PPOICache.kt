/*
 * Keeps the photo points of information of each trend in one table. Fetched items become one row
 * each through PpoiRowMapper in add, and ppoisOfTrend reads the points of one trend back as
 * objects. The column names written by the mapper, created by create and read back by ppoisOfTrend
 * must stay the same. The table name is shared through the companion constant.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.DBResult
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.datalayer.DataLayer
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * The photo points of information: the spots of a trend photo that show a furniture.
 */
class PPOICache(
        cacheManager: CacheManager,
        dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = PPOI_TABLE

    override fun linkedTables(): List<Pair2<String, String>> = emptyList()

    /**
     * Each fetched item becomes a TableRows that holds exactly one row for this table.
     */
    override fun add(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> = content.map(PpoiRowMapper)

    override fun create() {
        database.execSQL("CREATE TABLE $PPOI_TABLE (" +
                "_id INTEGER PRIMARY KEY," +
                "x INTEGER," +
                "y INTEGER," +
                "furniture_id INTEGER," +
                "trend_id INTEGER" +
                " )")
    }

    /**
     * The photo points of information of the trend [trendId].
     */
    fun ppoisOfTrend(trendId: Long): List<PhotoPointOfInformation> {
        val query = SQLBuilder.createQuery(60)
        // The five columns are read back by position: result column 0 is _id, then x, y,
        // furniture_id and trend_id, and they go to the constructor in that order.
        query.selectColumns(PPOI_TABLE, false, "_id", "x", "y", "furniture_id", "trend_id")
        query.from(PPOI_TABLE)
        query.whereLong(PPOI_TABLE, "trend_id", trendId)
        val ppois = ArrayList<PhotoPointOfInformation>()
        // use closes the result once the loop ends, also when a row read throws. A trend with no
        // points gives an empty list, never null.
        database.query(
            query.toString(),
            DBResult.DataType.INT, DBResult.DataType.INT, DBResult.DataType.INT, DBResult.DataType.INT, DBResult.DataType.INT
        ).use { result ->
            while (result.moveToNext()) {
                ppois.add(PhotoPointOfInformation(result.getInt(0), result.getInt(1), result.getInt(2), result.getInt(3), result.getInt(4)))
            }
        }
        return ppois
    }

    private object PpoiRowMapper : Function<ValueMap, TableRows> {
        override fun apply(ppoi: ValueMap): TableRows {
            val row = TypedValues()
            // A missing id gives a null _id, while a missing x or y is stored as 0. Furniture and
            // trend ids stay null when absent.
            row.putLong("_id", ppoi.getLongOrNull("id"))
            row.putLong("x", ppoi.getLongOrZero("x"))
            row.putLong("y", ppoi.getLongOrZero("y"))
            row.putLong("furniture_id", ppoi.getLongOrNull("furniture_id"))
            row.putLong("trend_id", ppoi.getLongOrNull("trend_id"))
            return TableRows(PPOI_TABLE, listOf(row))
        }
    }

    companion object {
        private const val PPOI_TABLE = "photo_point_of_informations"
    }
}
