/*
 * Caches predefined projects in a local table. add turns each API record into a one-row insert for
 * predefined_projects, and create builds that table with an index on catalog_id. resultsFor reads
 * back the _id and reference of one project by its id. emptyInternal either drops the table or
 * clears its rows, so after a drop, create has to run before the table is used again.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.SQLBuilder
import app.database.sql.DBResult.DataType
import app.database.sql.TypedValues
import app.datalayer.DataLayer
import app.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.PredefinedProjectProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Predefined projects cache
 */
class PredefinedProjectCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer), PredefinedProjectProvider {

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        // Each emitted record becomes its own DBInsertList holding exactly one row. The values
        // come from the OrNull getters and go into the row unchecked.
        return content.map { predefinedProject ->
            TypedValues().let { row ->
                val rows = mutableListOf<TypedValues>()
                // The server's id becomes the local primary key _id, so a record whose id repeats
                // one already stored targets that same row on insert.
                row.putLong("_id", predefinedProject.getLongOrNull("id"))
                row.putLong("catalog_id", predefinedProject.getLongOrNull("catalog_id"))
                row.putString(
                    "reference",
                    predefinedProject.getStringOrNull("reference")
                )
                rows.add(row)
                DBInsertList("predefined_projects", rows)
            }
        }
    }

    /**
     * true removes the table itself; false keeps the schema and deletes rows with no filter.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            database.execSQL("DROP TABLE IF EXISTS " + tableName())
        } else {
            database.delete(tableName(), null)
        }
    }

    override fun tableName(): String = "predefined_projects"

    override fun create() {
        // Neither CREATE statement uses IF NOT EXISTS, so create only works against a table that
        // is not there yet.
        database.execSQL(
            "CREATE TABLE " + tableName() + " (" +
                "_id INTEGER PRIMARY KEY," +
                "catalog_id INTEGER," +
                "reference TEXT " +
                ")"
        )
        database.execSQL(
            "CREATE INDEX " + tableName()
                + "_catalog_id_idx ON " + tableName() + "(catalog_id ASC)"
        )
    }

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    /**
     * Get predefined_projects references for the given predefined project ID
     *
     * @param predefinedProjectId long
     * @return query result
     */
    override fun resultsFor(predefinedProjectId: Long): DataResult {
        val builder: SQLBuilder = SQLBuilder.createQuery(140)
        builder.selectColumns(tableName(), false, "_id", "reference")
        builder.from(tableName())
        builder.whereLong(tableName(), "_id", predefinedProjectId)
        // The column types are given in select order: _id as LONG, then reference as STRING.
        return database.query(
            builder.toString(),
            DataType.LONG, DataType.STRING
        )
    }

}
