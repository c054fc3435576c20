/*
 * Mirrors option items in a local table, where each item ties a link type to a furniture
 * reference, an item reference and item categories. callApi maps each incoming value map through
 * OptionItemMapper into a one-row batch. resultsFor filters the stored rows by link type and by
 * sets of references and categories. create must have run first, building the table and the
 * item-reference index taken from OptionItemIndexes.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.DBResult.DataType
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.cache.tables2.OptionItemIndexes
import app.database2.SqlDatabase
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.datalayer.cached.OptionItemData
import app.datalayer.contract.DataImporter
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable
import io.reactivex.functions.Function

class OptionItemCache (cacheManager: CacheManager, dataLayerType: DataLayer.DataLayerType?) : BaseCache(cacheManager, dataLayerType), DataImporter {
    override val name: String
        get() = "option_items"

    override fun getTableSchema(): List<Pair2<String, String>> = emptyList()

    override fun emptyCache(dropTable: Boolean) {
        val database: SqlDatabase = database as SqlDatabase
        if (dropTable) {
            database.execSQL(
                "DROP TABLE IF EXISTS " + name
            )
        } else database.delete(name, null)
    }

    override fun create() {
        database.execSQL(
            "CREATE TABLE $name (_id INTEGER PRIMARY KEY,link_type TEXT,furniture_reference TEXT,item_reference TEXT,item_categories TEXT )"
        )
        (database as SqlDatabase).execSQL(OptionItemIndexes.itemReferenceIndexSql)
    }

    override fun callApi(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> = content.map (OptionItemMapper())

    class OptionItemMapper () : Function<ValueMap, TableRows> {
        @Throws(Exception::class)
        override fun apply(item: ValueMap): TableRows {
            val row: TypedValues = TypedValues()
            val values = ArrayList<TypedValues>()
            // The source key id becomes the _id primary key, while the other keys keep their names
            // as columns.
            row.putLong("_id", item!!.getLongOrNull("id"))
            row.putString("link_type", item.getStringOrNull("link_type"))
            row.putString("furniture_reference", item.getStringOrNull("furniture_reference"))
            row.putString("item_reference", item.getStringOrNull("item_reference"))
            // item_categories is read with getNonBlankString while the other text columns use
            // getStringOrNull, so its stored value follows that getter's rules and not a plain
            // copy.
            row.putString("item_categories", item.getNonBlankString("item_categories"))
            values.add(row)
            return TableRows("option_items", values)
        }
    }

    fun resultsFor(linkType: OptionItemData.OptionLinkType, references: Collection<String>, categories: Collection<String>): DataResult {
        val query = SQLBuilder.createQuery(200)
        query.selectColumns(name, false, "_id", "item_reference", "item_categories", "furniture_reference")
        query.from(name)
        // link_type is stored as the raw API string, so rows match only when linkType.dbValue()
        // returns exactly that text.
        query.whereEquals(name, "link_type", linkType.dbValue())
        query.whereInOrNull(name, "item_reference", references)
        query.whereInOrNull(name, "item_categories", categories)
        // The four types follow the columns named in selectColumns, in that order: LONG for _id,
        // then STRING for item_reference, item_categories and furniture_reference. Reorder both
        // together.
        return (database as SqlDatabase).query(query.toString(), DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING)
    }
}
