/*
 * Caches links between price configurations and configurable objects. add maps each API record to
 * a one-row insert and drops records whose price_configurable_type the ConfigurableType enum
 * rejects. create builds the table with a composite index on (price_configurable_type,
 * price_configurable_id). resultsFor queries that same pair of columns: it filters on one type and
 * a list of configurable ids, and returns configurable and configuration ids. emptyInternal drops
 * the table or clears its rows.
 */
package app.cache.tables

import com.talrerel.osmose.core.model.enums.prices.ConfigurableType
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import app.binding.lookup.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.SQLBuilder
import app.database.sql.DBResult.DataType
import app.database.sql.TypedValues
import app.datalayer.DataLayer
import app.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.PriceConfigurationLinkProvider
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.functions.Function

class PriceConfigurationLinkCache(cacheManager: CacheManager, dataLayer: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, dataLayer), PriceConfigurationLinkProvider {

    override fun tableName(): String {
        return "price_configuration_links"
    }

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        return content.map(object : Function<APIContent, DBInsertList> {
            override fun apply(link: APIContent): DBInsertList {
                val row = TypedValues()
                val rows = mutableListOf<TypedValues>()
                val configurableType: ConfigurableType
                // If the type lookup throws IllegalArgumentException, the record yields an insert
                // list with no rows, and the stream goes on with the next record.
                try {
                    configurableType =
                        ConfigurableType.safeFromValue(link.getStringOrNull("price_configurable_type"))
                } catch (e: IllegalArgumentException) {
                    // Unknown configurable type: nothing to insert
                    return DBInsertList(tableName(), emptyList())
                }
                // The link's own id is the primary key. The two foreign ids are copied as given,
                // with no check that matching rows exist elsewhere.
                row.putLong("_id", link.getLongOrNull("id"))
                row.putLong(
                    "price_configurable_id",
                    link.getLongOrNull("price_configurable_id")
                )
                // The enum's serverValue() is stored rather than the raw API string, which keeps
                // the text comparable with the type that resultsFor builds the same way.
                row.putString("price_configurable_type", configurableType.serverValue())
                row.putLong(
                    "price_configuration_id",
                    link.getLongOrNull("price_configuration_id")
                )
                rows.add(row)
                return DBInsertList(tableName(), rows)
            }
        })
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

    override fun create() {
        database.execSQL(
            "CREATE TABLE " + tableName() + " (" +
                    "_id INTEGER PRIMARY KEY," +
                    "price_configurable_id INTEGER," +
                    "price_configurable_type TEXT," +
                    "price_configuration_id INTEGER " +
                    ")"
        )
        // The index puts type first and id second, which matches resultsFor: it filters on
        // equality of type and on a list of ids.
        database.execSQL(
            "CREATE INDEX " + tableName() +
                    "_price_configurable_typeprice_configurable_id_idx ON " + tableName() +
                    "(price_configurable_type,price_configurable_id)"
        )
    }

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    /**
     * Get the price configuration ids linked to the given configurables
     * (filtered on the type of the first configurable)
     *
     * @param configurablesInfo configurables
     * @return query result
     */
    override fun resultsFor(configurablesInfo: List<PriceConfigurable.PriceConfigurableInfo>): DataResult {
        val builder: SQLBuilder = SQLBuilder.createQuery(40)
        // This stays null when the list is empty, and the query is then built with a null type and
        // an empty id list.
        var configurableType: String? = null
        val ids = arrayListOf<Long>()
        // Only the first element's type is kept, while every element's id is collected whatever
        // its type. For [(A,5),(B,7)] the query asks for A's server value with ids 5 and 7, so a
        // stored row for (B,7) is not returned.
        for (info in configurablesInfo) {
            if (configurableType == null) {
                configurableType = info.type().serverValue()
            }
            ids += info.id()
        }

        builder.selectColumns(
            tableName(),
            false,
            *arrayOf("price_configurable_id", "price_configuration_id")
        )
        builder.from(tableName())
        builder.whereEquals(tableName(), "price_configurable_type", configurableType)
        builder.whereIn(tableName(), "price_configurable_id", ids)
        // Rows come back in ascending _id order, which is the order of the server's link ids.
        builder.orderBy(tableName(), "_id", SQLBuilder.OrderBy.ASC)

        // Both selected columns are read as LONG, in select order: price_configurable_id, then
        // price_configuration_id.
        return database.query(
            builder.toString(),
            *Array(2) { DataType.LONG }
        )
    }
}
