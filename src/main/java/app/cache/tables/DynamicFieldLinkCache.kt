/*
 * Maps API records into rows of the dynamic_field_link table and reads them back. add turns each
 * streamed APIContent into a DBInsertList with one row, or none when the fieldable type is not
 * recognised. create builds the table and adds an index whose SQL comes from
 * DynamicFieldLinkIndexes. resultsFor selects the links for a set of fieldable ids of one type,
 * joined to product_sheet_field. The table name is written literally in create and resultsFor as
 * well as in tableName(), so all three must change together.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.cache.tables2.DynamicFieldLinkIndexes
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.SQLBuilder
import app.database.sql.DBResult.DataType
import app.database.sql.TypedValues
import app.datalayer.DataLayer.DataLayerType
import app.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.DynamicFieldLinkProvider
import com.talrerel.osmose.core.model.enums.fields.FieldableType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

internal class DynamicFieldLinkCache(
    cacheManager: CacheManager,
    dataLayer: DataLayerType?
) : _BaseCache(cacheManager, dataLayer), DynamicFieldLinkProvider {

    override fun linkedTables(): List<Pair<String, String>> = listOf()

    override fun tableName(): String = "dynamic_field_link"

    override fun add(
        call: ApiCall,
        content: Flowable<APIContent>
    ): Flowable<DBInsertList> {
        // Each APIContent emitted upstream becomes exactly one DBInsertList, so the returned
        // Flowable emits as many items as content does, each holding one row or none.
        return content.map<DBInsertList> map@{ rawValueMap ->
            val fieldableType: FieldableType
            // The type is parsed before any row is built, so a rejected value leaves nothing half
            // filled. The stored text is the parsed constant's serverValue, not the raw string.
            fieldableType = try {
                FieldableType.safeFromValue(rawValueMap.getString("fieldable_type"))
            } catch (exception: IllegalArgumentException) {
                // An unknown fieldable type yields no rows.
                return@map DBInsertList(tableName(), emptyList())
            }
            val row: TypedValues = TypedValues()
            val rows: MutableList<TypedValues> = ArrayList<TypedValues>()
            // text_value and numeric_value are read from this translations result, while the ids
            // are read straight from the raw map.
            val translations = _BaseCache.translations(
                rawValueMap,
                null,
                true
            )
            // The server id becomes the INTEGER PRIMARY KEY. fieldable_id and
            // product_sheet_field_id go into columns that create declares NOT NULL.
            row.putLong("_id", rawValueMap.getLongOrNull("id"))
            row.putLong(
                "fieldable_id",
                rawValueMap.getLongOrNull("fieldable_id")
            )
            row.putString("fieldable_type", fieldableType.serverValue())
            row.putLong(
                "product_sheet_field_id",
                rawValueMap.getLongOrNull("product_sheet_field_id")
            )
            row.putString("text_value", translations.findStringOrNull("text_value"))
            row.putDouble(
                "numeric_value",
                translations.findDouble("numeric_value")
            )
            rows.add(row)
            return@map DBInsertList(tableName(), rows)
        }
    }

    override fun emptyInternal(deleteTable: Boolean) {
        // Dropping the table means create must run again before rows are written. The other branch
        // calls delete with a null filter and keeps the table in place.
        if (deleteTable) {
            database.execSQL("DROP TABLE IF EXISTS ${tableName()}")
        } else {
            database.delete(
                tableName(),
                null
            )
        }
    }

    override fun create() {
        database.execSQL(
            "CREATE TABLE dynamic_field_link (" +
                "_id INTEGER PRIMARY KEY," +
                "fieldable_id INTEGER NOT NULL," +
                "fieldable_type TEXT NOT NULL," +
                "product_sheet_field_id INTEGER NOT NULL," +
                "text_value TEXT," +
                "numeric_value REAL " +
                ")"
        )
        val fieldableIndexSql = DynamicFieldLinkIndexes.fieldableIndexSql
        database.execSQL(fieldableIndexSql)
    }

    override fun resultsFor(
        fieldableIds: Collection<Long>,
        fieldableType: FieldableType
    ): DataResult {
        val queryBuilder: SQLBuilder = SQLBuilder.createQuery(100)
        queryBuilder.selectColumns("dynamic_field_link", false)
        queryBuilder.from("dynamic_field_link")
        // Because this is an inner join, a link whose product_sheet_field_id matches no
        // product_sheet_field._id is left out of the result.
        val joinCondition: SQLBuilder.JoinCondition = SQLBuilder.JoinCondition(
            "product_sheet_field",
            "_id",
            "dynamic_field_link",
            "product_sheet_field_id"
        )
        queryBuilder.innerJoin(joinCondition)
        queryBuilder.whereEquals(
            "dynamic_field_link",
            "fieldable_type",
            fieldableType.serverValue()
        )
        queryBuilder.whereIn(
            "dynamic_field_link",
            "fieldable_id",
            fieldableIds
        )
        val rawQuery = queryBuilder.toString()
        // There is one type per column, in the order the columns are declared in create: ids as
        // LONG, text as STRING and numeric_value as BIG_DECIMAL. Adding or reordering a column
        // needs the same change here.
        val dataTypes: Array<DataType> = arrayOf(
            DataType.LONG,
            DataType.LONG,
            DataType.STRING,
            DataType.LONG,
            DataType.STRING,
            DataType.BIG_DECIMAL
        )
        return database.query(rawQuery, *dataTypes)
    }
}
