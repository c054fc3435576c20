/*
 * Stores each language item as an id, name and code row of the langs table. Lookups of either the
 * code or the name for a set of language ids go through one shared query.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.DBResult.DataType
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable

/**
 * Languages cache: the languages a catalog can be translated into, by id.
 */
class LanguageCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer) {

    override fun add(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> =
        content.map { language ->
            val row = TypedValues()
            // Each language item gives exactly one row; a field absent from the item is stored as
            // null.
            row.putLong("_id", language.getLongOrNull("id"))
            row.putString("name", language.getStringOrNull("name"))
            row.putString("code", language.getStringOrNull("code"))
            TableRows(tableName(), listOf(row))
        }

    override fun tableName(): String = "langs"

    override fun create() {
        database.execSQL("CREATE TABLE " + tableName() + " (_id INTEGER PRIMARY KEY, name TEXT, code TEXT)")
    }

    override fun linkedTables(): List<Pair2<String, String>> = emptyList()

    /**
     * Rows (id, code) of the languages with the given ids.
     */
    fun languagesWithIds(ids: Set<Long>): DataResult = namesQuery(ids, "code")

    /**
     * Rows (id, name) of the languages with the given ids.
     */
    fun fillLanguageNames(ids: Set<Long>): DataResult = namesQuery(ids, "name")

    /**
     * Selects _id and the named column for the given ids, read as LONG and STRING, so column must
     * hold text. Each id found gives one row and ids missing from the table give none.
     */
    private fun namesQuery(ids: Set<Long>, column: String): DataResult {
        val builder = SQLBuilder.createQuery(100)
        builder.selectColumns(tableName(), false, "_id", column)
        builder.from(tableName())
        builder.whereIn(tableName(), "_id", ids)
        return database.query(builder.toString(), DataType.LONG, DataType.STRING)
    }
}
