/*
 * Converts each option record received from the API into a one-row batch for the options table,
 * and manages that table's lifecycle. callApi maps every ValueMap in the stream to its own
 * TableRows, so a stream of n records yields n single-row batches. create builds the table and its
 * reference index. emptyCache either drops the table or deletes its rows, so after a nuke, create
 * has to run again before rows can be stored.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.core.lazy.deepTrim
import app.cache.tables2.OptionIndexes
import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.datalayer.contract.DataSynchronizer
import app.datalayer.DataLayer
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable

class OptionCache(cacheManager: CacheManager, dataLayer: DataLayer.DataLayerType?) : BaseCache(cacheManager, dataLayer),
    DataSynchronizer {
    /**
     * Each key put into the row must match a column in the CREATE TABLE statement in create, so
     * renaming a key here means renaming the column there as well.
     */
    override fun callApi(call: ApiCall, input: Flowable<ValueMap>): Flowable<TableRows> {
        return input
            .map { i ->
                val row = TypedValues()
                val rows = ArrayList<TypedValues>()
                // Price, ecotax, reference, name and url come from the translation view of the
                // record. Everything above them comes from the record's own top-level keys.
                val translation = i.translations()
                // _id is read from the API key id and becomes the table's INTEGER PRIMARY KEY.
                row.putLong("_id", i.getLongOrNull("id"))
                row.putString("option_item_id", i.getNonBlankString("option_item_id"))
                row.putString("variant_reference", i.getNonBlankString("variant_reference"))
                // Only shade_references and the five c_string fields pass through deepTrim.
                // option_item_id and variant_reference are stored exactly as getNonBlankString
                // returns them.
                row.putString("shade_references", deepTrim(i.getNonBlankString("shade_references")))
                row.putString("c_string_1", deepTrim(i.getNonBlankString("c_string_1")))
                row.putString("c_string_2", deepTrim(i.getNonBlankString("c_string_2")))
                row.putString("c_string_3", deepTrim(i.getNonBlankString("c_string_3")))
                row.putString("c_string_4", deepTrim(i.getNonBlankString("c_string_4")))
                row.putString("c_string_5", deepTrim(i.getNonBlankString("c_string_5")))
                row.putDouble("c_number_1", i.getDoubleOrNull("c_number_1"))
                row.putDouble("c_number_2", i.getDoubleOrNull("c_number_2"))
                row.putDouble("c_number_3", i.getDoubleOrNull("c_number_3"))
                row.putDouble("c_number_4", i.getDoubleOrNull("c_number_4"))
                row.putDouble("c_number_5", i.getDoubleOrNull("c_number_5"))
                // translation
                row.putDouble("price", translation.findDouble("price"))
                row.putDouble("ecotax", translation.findDouble("ecotax"))
                row.putString("reference", translation.findStringOrNull("reference"))
                row.putString("name", translation.findStringOrNull("name"))
                row.putString("url", translation.findStringOrNull("url"))

                rows.add(row)
                TableRows("options", rows)
            }
    }

    override fun emptyCache(nuke: Boolean) {
        if (nuke) {
            database.execSQL("DROP TABLE IF EXISTS " + name)
        } else {
            database.delete(name, null)
        }
    }

    override fun create() {
        database.execSQL("CREATE TABLE options (_id INTEGER PRIMARY KEY,option_item_id TEXT,variant_reference TEXT,shade_references TEXT,c_string_1 TEXT,c_string_2 TEXT,c_string_3 TEXT,c_string_4 TEXT,c_string_5 TEXT,c_number_1 REAL,c_number_2 REAL,c_number_3 REAL,c_number_4 REAL,c_number_5 REAL,price REAL,ecotax REAL,reference TEXT,name TEXT,url TEXT )")
        database.execSQL(OptionIndexes.optionReferenceIndexSql)
    }

    override fun getTableSchema(): List<Pair2<String, String>> {
        return emptyList()
    }

    override val name: String
        get() = "options"
}
