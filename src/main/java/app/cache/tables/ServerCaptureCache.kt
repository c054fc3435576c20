/*
 * Caches capture records with position, rotation and lens values in a "server_captures" table and
 * serves them as query results, filtered by capture id and categories and sorted in a chosen
 * order. Each API item goes through ServerCaptureRowMapper into one insert row with translated
 * texts and zero-filled numbers. resultsFor fulfils the ServerCaptureProvider contract: it builds
 * the read query with SQLBuilder and pairs it with a column type list. The create and
 * emptyInternal overrides handle the table's lifecycle.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.APIContent
import app.database.sql.DBInsertList
import app.database.sql.DBResult
import app.database.sql.SQLBuilder
import app.database.sql.TypedValues
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.datalayer.contract.ServerCaptureProvider
import com.talrerel.osmose.core.tools.Pair
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable
import io.reactivex.functions.Function

class ServerCaptureCache(
        cacheManager: CacheManager,
        dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer), ServerCaptureProvider {
    override fun tableName(): String {
        return SERVER_CAPTURE_TABLE
    }

    override fun linkedTables(): List<Pair<String, String>> {
        return emptyList()
    }

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        return content.map(ServerCaptureRowMapper)
    }

    /**
     * Passing true drops the table, and with it its catalog_id index, so create must run again
     * before reuse; false clears the rows and keeps the schema.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            database.execSQL("DROP TABLE IF EXISTS " + SERVER_CAPTURE_TABLE)
        } else {
            database.delete(SERVER_CAPTURE_TABLE, null)
        }
    }

    override fun create() {
        database.execSQL(
                "CREATE TABLE " + SERVER_CAPTURE_TABLE + " (" +
                        "_id INTEGER PRIMARY KEY," +
                        "name TEXT," +
                        "description TEXT," +
                        "catalog_id INTEGER," +
                        "focal_length REAL," +
                        "sensor_height REAL," +
                        "position_x REAL," +
                        "position_y REAL," +
                        "position_z REAL," +
                        "rotation_w REAL," +
                        "rotation_x REAL," +
                        "rotation_y REAL," +
                        "rotation_z REAL," +
                        "position REAL" +
                        " )")
        // The index name is built from the table name, giving server_captures_catalog_id_idx, and
        // it serves queries filtered or joined on catalog_id.
        database.execSQL("CREATE INDEX " + SERVER_CAPTURE_TABLE +
                "_catalog_id_idx ON " + SERVER_CAPTURE_TABLE + "(catalog_id ASC)")
    }

    override fun resultsFor(
            serverCaptureId: Optional<Long>,
            categoryIds: Optional<Set<Long>>,
            sorting: SortingOrder
    ): DataResult {
        val sqlQuery = SQLBuilder.createQuery(140)
        sqlQuery.selectColumns(SERVER_CAPTURE_TABLE, false)
        // The extra column is always selected so that rows keep the same width: category_id from
        // the link table when filtering by categories, otherwise the constant -1.
        if (categoryIds.isPresent) {
            sqlQuery.selectColumns("category_capture_links", false, "category_id")
        } else {
            sqlQuery.selectValue(-1L, false)
        }
        sqlQuery.from(SERVER_CAPTURE_TABLE)
        // The inner join drops captures with no link to any requested category. A capture linked
        // to two requested categories comes back twice, once for each category_id.
        if (categoryIds.isPresent) {
            val condition = SQLBuilder.JoinCondition("category_capture_links", "capture_id", SERVER_CAPTURE_TABLE, "_id")
            condition.addIn("category_capture_links", "category_id", categoryIds.get())
            sqlQuery.innerJoin(condition)
        }
        // The id filter is a WHERE on _id that combines with the category join, so a row must
        // match both.
        if (serverCaptureId.isPresent) {
            sqlQuery.whereLong(SERVER_CAPTURE_TABLE, "_id", serverCaptureId.get())
        }
        // POSITION sorts by stored position ascending and NAME_DSC by name descending; NAME_ASC
        // and every other order sort by name ascending.
        when (sorting) {
            SortingOrder.POSITION -> {
                sqlQuery.orderBy(SERVER_CAPTURE_TABLE, "position", SQLBuilder.OrderBy.ASC)
            }
            SortingOrder.NAME_DSC -> {
                sqlQuery.orderBy(SERVER_CAPTURE_TABLE, "name", SQLBuilder.OrderBy.DESC)
            }
            SortingOrder.NAME_ASC -> {
                sqlQuery.orderBy(SERVER_CAPTURE_TABLE, "name", SQLBuilder.OrderBy.ASC)
            }
            else -> {
                sqlQuery.orderBy(SERVER_CAPTURE_TABLE, "name", SQLBuilder.OrderBy.ASC)
            }
        }
        // There are fifteen types: the first fourteen follow the table's columns in creation
        // order, and the final LONG reads the category_id or -1 column.
        return database.query(
                sqlQuery.toString(),
                DBResult.DataType.LONG,
                DBResult.DataType.STRING,
                DBResult.DataType.STRING,
                DBResult.DataType.LONG,
                DBResult.DataType.BIG_DECIMAL,
                DBResult.DataType.BIG_DECIMAL,
                DBResult.DataType.BIG_DECIMAL,
                DBResult.DataType.BIG_DECIMAL,
                DBResult.DataType.BIG_DECIMAL,
                DBResult.DataType.BIG_DECIMAL,
                DBResult.DataType.BIG_DECIMAL,
                DBResult.DataType.BIG_DECIMAL,
                DBResult.DataType.BIG_DECIMAL,
                DBResult.DataType.LONG,
                DBResult.DataType.LONG
        )
    }

    private object ServerCaptureRowMapper : Function<APIContent, DBInsertList> {
        @Throws(Exception::class)
        override fun apply(capture: APIContent): DBInsertList {
            val values = TypedValues()
            val rowsList: MutableList<TypedValues> = ArrayList()
            // name and description come from the item's translations, so they can be null when no
            // translation carries them; the other fields are read from the item itself.
            val translations = _BaseCache.translations(capture)
            values.putLong("_id", capture.getLongOrNull("id"))
            values.putString("name", translations.findStringOrNull("name"))
            values.putString("description", translations.findStringOrNull("description"))
            // catalog_id stays nullable like _id, whereas the numeric values below default to 0
            // when missing; for example, an item without focal_length stores 0.0.
            values.putLong("catalog_id", capture.getLongOrNull("catalog_id"))
            values.putDouble("focal_length", capture.getDoubleOrZero("focal_length"))
            values.putDouble("sensor_height", capture.getDoubleOrZero("sensor_height"))
            values.putDouble("position_x", capture.getDoubleOrZero("position_x"))
            values.putDouble("position_y", capture.getDoubleOrZero("position_y"))
            values.putDouble("position_z", capture.getDoubleOrZero("position_z"))
            values.putDouble("rotation_w", capture.getDoubleOrZero("rotation_w"))
            values.putDouble("rotation_x", capture.getDoubleOrZero("rotation_x"))
            values.putDouble("rotation_y", capture.getDoubleOrZero("rotation_y"))
            values.putDouble("rotation_z", capture.getDoubleOrZero("rotation_z"))
            // position is read as a long and defaults to 0, so captures without one sort before
            // those with positive positions under POSITION order.
            values.putLong("position", capture.getLongOrZero("position"))
            rowsList.add(values)
            return DBInsertList(SERVER_CAPTURE_TABLE, rowsList)
        }
    }

    companion object {
        private const val SERVER_CAPTURE_TABLE = "server_captures"
    }
}
