/*
 * Keeps one generic table described by a column list given at construction. create writes the
 * CREATE TABLE statement and one index per indexed column. add turns each server item into one
 * row, reading each column under its own name with the getter chosen by its SQL type. Columns
 * listed as translated are read from the item's translations instead, when the item names a
 * catalog.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.datalayer.DataLayer
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable

/**
 * A cache of one table whose rows are the server items as they come: each column is read from the
 * item's value of the same name ("id" for _id), by the SQL type of the column. The link and
 * configuration tables of the catalog are kept this way.
 */
class LinkTableCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
    private val table: String,
    /** The columns after _id, with their SQL type (INTEGER, REAL, TEXT or BOOLEAN). */
    private val columns: List<Pair2<String, String>>,
    /** The columns read from the item's translations rather than from the item itself. */
    private val translated: Set<String> = emptySet(),
    /** The columns indexed, one index each. */
    private val indexed: List<String> = emptyList()
) : _BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = table

    override fun linkedTables(): List<Pair2<String, String>> = emptyList()

    override fun create() {
        database.execSQL(
            "CREATE TABLE $table (_id INTEGER PRIMARY KEY" +
                columns.joinToString("") { ",${it.first} ${it.second}" } + ")"
        )
        for (column in indexed) {
            database.execSQL("CREATE INDEX ${table}_${column}_idx ON $table($column ASC)")
        }
    }

    override fun add(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> =
        content.map { item ->
            // Translated texts are read in the languages of the item's catalog when it names one
            val translations = if (translated.isEmpty() || item.getLongOrNull("catalog_id") == null) null else translations(item)
            val values = TypedValues()
            values.putLong("_id", item.getLongOrNull("id"))
            for (entry in columns) {
                val column = entry.first
                val type = entry.second
                if (translations != null && translated.contains(column)) {
                    // A translated REAL column goes through findDouble, and any other translated
                    // column is stored as a string.
                    if (type == "REAL") values.putDouble(column, translations.findDouble(column))
                    else values.putString(column, translations.findStringOrNull(column))
                    continue
                }
                // Any type other than INTEGER, REAL or BOOLEAN falls to the string branch. A
                // missing BOOLEAN is stored as false; other missing values are stored as null.
                when (type) {
                    "INTEGER" -> values.putLong(column, item.getLongOrNull(column))
                    "REAL" -> values.putDouble(column, item.getDoubleOrNull(column))
                    "BOOLEAN" -> values.putBoolean(column, item.getBooleanOr(column, false))
                    else -> values.putString(column, item.getNonBlankString(column))
                }
            }
            TableRows(table, listOf(values))
        }
}
