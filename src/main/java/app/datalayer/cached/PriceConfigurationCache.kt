/*
 * Keeps up to 100 price configurations in memory, keyed by id, and copies them onto
 * price-configurable objects. attachPriceConfigurations fetches the link ids for the whole
 * collection in one call. It then rebuilds each object's configuration list from the cache,
 * loading misses through PriceConfigurationLoader, which turns the database row into an object
 * with fromCursor. start empties the cache so later lookups read the database again.
 */
package app.datalayer.cached

import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.talrerel.osmose.core.model.enums.prices.Application
import com.talrerel.osmose.core.model.enums.prices.Variable
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.PriceConfiguration
import java.util.concurrent.ExecutionException

class PriceConfigurationCache internal constructor(instance: DataLayer) : DataLayerComponent(instance) {
    /**
     * Guava evicts entries once more than 100 are held, so an evicted id is simply reloaded on its
     * next lookup.
     */
    private val cachedPriceConfig: Cache<Long, PriceConfiguration> = CacheBuilder.newBuilder().maximumSize(100L).build<Long, PriceConfiguration>()
    override fun start() {
        cachedPriceConfig.invalidateAll()
    }

    fun attachPriceConfigurations(priceConfigurables: Collection<PriceConfigurable>, notifyAdded: Boolean) {
        val associatedPriceConfigurationIds = instance.priceConfigurationLinks().priceConfigurationIdsOf(priceConfigurables)

        priceConfigurables.forEach { priceConfigurable ->
            priceConfigurable.priceConfigurations().clear()
            // Each configurable's id must be a key in linksByConfigurableId, or the !! throws.
            associatedPriceConfigurationIds.linksByConfigurableId[priceConfigurable.priceConfigurableInfo().id()]!!.forEach {
                val priceConfigurationId = it.toLong()
                priceConfigurable.priceConfigurations().add(
                    try {
                        // On a miss Guava runs the loader and stores its result. A checked failure
                        // from the loader arrives as ExecutionException and is rethrown as
                        // IllegalArgumentException. Unchecked ones, such as the loader's
                        // NullPointerException, arrive wrapped as UncheckedExecutionException and
                        // pass through.
                        cachedPriceConfig.get(priceConfigurationId, PriceConfigurationLoader(this, priceConfigurationId))
                    } catch (exception: ExecutionException) {
                        throw IllegalArgumentException("Cannot retrieve price configuration for id $priceConfigurationId", exception)
                    }
                )
            }

            // Notifies once per configurable, after all its configurations are attached.
            if (notifyAdded) {
                priceConfigurable.configuration().prices().configurables().notifyItemAdded(priceConfigurable)
            }
        }
    }

    /**
     * Attaches again the price configurations of the price-configurable parts among [parts], and
     * tells their configurations of them.
     */
    fun refreshPrices(parts: List<PartChooserItem>) =
        attachPriceConfigurations(parts.mapNotNull { it.part() as? PriceConfigurable }, true)

    /**
     * Columns 0 to 2 hold id, variable and application, in the order the loader's query declares
     * them.
     */
    fun fromCursor(result: DataResult): PriceConfiguration {
        return PriceConfiguration(
            result.asLongOrZero(0),
            Variable.fromValue(result.asStringOrEmpty(1)),
            Application.fromValue(result.asStringOrEmpty(2))
        )
    }
}
