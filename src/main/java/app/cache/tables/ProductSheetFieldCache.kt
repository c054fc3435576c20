/*
 * Keeps the product_sheet_field cache table. add() checks each streamed API item's field type and
 * search type, then turns the item into a one-row insert. resultsFor() reads rows back with
 * optional catalog and id filters. An item whose type or search type is not recognised yields an
 * empty insert list instead of an error, so one bad item does not stop the rest. Reading relies on
 * the column order fixed by create(), which the type list in resultsFor() mirrors.
 */
package app.cache.tables

import com.google.common.base.Optional
import app.binding.lookup.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.SQLBuilder
import app.database.sql.DBResult.DataType
import app.database.sql.TypedValues
import app.datalayer.DataLayer.DataLayerType
import app.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.ProductSheetFieldProvider
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.functions.Function

class ProductSheetFieldCache(cacheManager: CacheManager, dataLayer: DataLayerType?) :
    _BaseCache(cacheManager, dataLayer), ProductSheetFieldProvider {
    override fun tableName(): String {
        return "product_sheet_field"
    }

    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            database.execSQL("DROP TABLE IF EXISTS " + tableName())
        } else {
            database.delete(tableName(), null)
        }
    }

    override fun create() {
        database.execSQL("CREATE TABLE " + tableName() + " (_id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,type TEXT NOT NULL,name TEXT NOT NULL,position INTEGER NOT NULL,icon TEXT,units TEXT,search_type TEXT NOT NULL,search_name TEXT )")
    }

    override fun linkedTables(): List<Pair<String, String>> {
        return emptyList()
    }

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        return content.map<DBInsertList>(Function { productSheetField: APIContent ->
            val fieldType: FieldType
            val fieldSearchType: FieldSearchType
            // Both types are parsed before any column is written, and catching the exception here
            // matters because an exception thrown inside map would end the whole Flowable with an
            // error.
            try {
                fieldType = FieldType.safeFromValue(productSheetField.getString("field_type"))
                fieldSearchType = FieldSearchType.safeFromValue(productSheetField.getString("search_type"))
            } catch (e: IllegalArgumentException) {
                // Unknown field or search type: nothing is inserted
                return@Function DBInsertList(tableName(), emptyList())
            }
            val rv = TypedValues()
            val translation = translations(productSheetField)
            val values: MutableList<TypedValues> = ArrayList()
            rv.put("_id", productSheetField.getLongOrNull("id"))
            rv.put("catalog_id", productSheetField.getLongOrZero("catalog_id"))
            // The parsed enum's serverValue() is stored rather than the raw field_type string.
            rv.put("type", fieldType.serverValue())
            rv.put("name", translation.findString("name"))
            rv.put("position", productSheetField.getLongOrZero("position"))
            rv.put("icon", productSheetField.getNonBlankString("icon"))
            rv.put("units", translation.findStringOrNull("units"))
            rv.put("search_type", fieldSearchType.serverValue())
            rv.put("search_name", translation.findStringOrNull("search_name"))
            values.add(rv)
            DBInsertList(tableName(), values)
        })
    }

    /**
     * Each filter is added only when given: an absent catalogId or an empty id collection drops
     * that condition. So catalogId 5 with no ids returns every field of catalog 5, and both
     * missing returns the whole table.
     */
    override fun resultsFor(catalogId: Optional<Long>, productSheetFieldIds: Collection<Long>): DataResult {
        val builder = SQLBuilder.createQuery(100)
        builder.selectColumns(tableName(), false)
        builder.from(tableName())
        if (catalogId.isPresent) {
            builder.whereLong(tableName(), "catalog_id", catalogId.get())
        }
        if (!productSheetFieldIds.isEmpty()) {
            builder.whereIn(tableName(), "_id", productSheetFieldIds)
        }
        // The nine types match the nine table columns in create() order (_id, catalog_id, type,
        // name, position, icon, units, search_type, search_name); a new column needs its type
        // inserted at the same position.
        return database.query(
            builder.toString(), *arrayOf(
                DataType.LONG,
                DataType.LONG,
                DataType.STRING,
                DataType.STRING,
                DataType.LONG,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING
            )
        )
    }
}
