/*
 * Caches price configurations. add converts each API record into a one-row insert for
 * price_configuration, storing the id along with the variable and application values after they
 * pass through the Variable and Application enums. create builds the three-column table with no
 * secondary index, and emptyInternal drops it or clears its rows.
 */
package app.cache.tables

import com.talrerel.osmose.core.model.enums.prices.Application
import com.talrerel.osmose.core.model.enums.prices.Variable
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import app.binding.lookup.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.TypedValues
import app.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.providers.cache.PriceConfigurationProvider
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * Price configuration cache
 */
class PriceConfigurationCache(cacheManager: CacheManager, dataLayer: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, dataLayer), PriceConfigurationProvider {

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        // The anonymous Function object lets apply use plain return statements, including the
        // early one in the catch block.
        return content.map(object : Function<APIContent, DBInsertList> {
            override fun apply(priceConfiguration: APIContent): DBInsertList {
                val row = TypedValues()
                val rows = mutableListOf<TypedValues>()
                val priceVariable: Variable
                val application: Application
                // Both lookups run before the row is filled. If either throws
                // IllegalArgumentException, the record maps to an insert list with no rows, so one
                // unknown value skips that record without ending the stream.
                try {
                    priceVariable = Variable.safeFromValue(priceConfiguration.getStringOrNull("variable"))
                    application = Application.safeFromValue(priceConfiguration.getStringOrNull("application"))
                } catch (e: IllegalArgumentException) {
                    // Unknown variable or application: nothing to insert
                    return DBInsertList(tableName(), emptyList())
                }
                row.putLong("_id", priceConfiguration.getLongOrNull("id"))
                // The stored text is the enum's serverValue(), not the raw string from the API, so
                // the column holds values produced by the enums.
                row.putString("variable", priceVariable.serverValue())
                row.putString("application", application.serverValue())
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

    override fun tableName(): String = "price_configuration"

    override fun create() {
        // There is no IF NOT EXISTS, so this runs only when the table is absent.
        database.execSQL(
            "CREATE TABLE " + tableName() + " (" +
                    "_id INTEGER PRIMARY KEY," +
                    "variable TEXT," +
                    "application TEXT " +
                    ")"
        )
    }

    override fun linkedTables(): List<Pair<String, String>> = emptyList()
}
