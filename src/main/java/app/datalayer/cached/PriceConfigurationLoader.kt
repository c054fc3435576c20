/*
 * Loads a single price configuration from the local database when PriceConfigurationCache misses:
 * Guava invokes call, which queries the row whose _id equals configurationId and converts it with
 * the cache's fromCursor.
 */
package app.datalayer.cached

import app.binding.lookup.CacheManager
import app.database.sql.SQLBuilder
import app.database.sql.DBResult
import app.database2.SqlDatabase
import com.talrerel.osmose.core.model.objects.server.PriceConfiguration
import java.util.concurrent.Callable
import app.cache.tables.PriceConfigurationCache as TablesPriceConfigurationCache

class PriceConfigurationLoader(private val cache: PriceConfigurationCache, private val configurationId: Long) : Callable<PriceConfiguration> {
    // Reads the price configuration row with the given id from the local database.
    override fun call(): PriceConfiguration {
        // The cast throws ClassCastException if the manager holds another cache type under this
        // id.
        val config = (cache.cacheManager().cacheFor(CacheManager.CacheId.PRICE_CONFIGURATION) as TablesPriceConfigurationCache)
            .database.run {
            val priceConfigurationFetchSQL = SQLBuilder.createQuery(40)
            priceConfigurationFetchSQL.selectColumns("price_configuration", false)
            priceConfigurationFetchSQL.from("price_configuration")
            priceConfigurationFetchSQL.whereLong("price_configuration", "_id", configurationId)
            priceConfigurationFetchSQL.orderBy("price_configuration", "_id", SQLBuilder.OrderBy.ASC)

            // The three column types must match the indices that fromCursor reads.
            query(
                priceConfigurationFetchSQL.toString(),
                DBResult.DataType.LONG,
                DBResult.DataType.STRING,
                DBResult.DataType.STRING
            ).use {
                // Only the first row is read; use closes the result even if conversion throws.
                if (it.moveToNext()) cache.fromCursor(it) else null
            }
        }
        // A missing row ends in an unchecked NullPointerException.
        return config ?: throw NullPointerException("Cannot find price configuration for id ${configurationId}")
    }
}
