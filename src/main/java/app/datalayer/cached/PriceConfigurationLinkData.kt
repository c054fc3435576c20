/*
 * Finds the price configuration ids linked to each of a set of price-configurable objects, using
 * the PRICE_CONFIGURATION_LINK cache provider. priceConfigurationIdsOf first collects each
 * object's info. It then seeds a result map with an empty list per id and appends each provider
 * row's linked id to its list.
 */
package app.datalayer.cached

import app.binding.lookup.CacheManager
import app.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.providers.cache.PriceConfigurationLinkProvider
import app.datalayer.DataLayerComponent
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable

class PriceConfigurationLinkData internal constructor(instance: DataLayer) :
    DataLayerComponent(instance) {
    fun priceConfigurationIdsOf(
        configurables: Collection<PriceConfigurable>
    ): PriceConfigurationLinksResults {
        val configurableInfos: MutableList<PriceConfigurable.PriceConfigurableInfo> =
            ArrayList<PriceConfigurable.PriceConfigurableInfo>()
        for (priceConfigurable in configurables) {
            configurableInfos.add(priceConfigurable.priceConfigurableInfo())
        }

        val result: PriceConfigurationLinksResults = PriceConfigurationLinksResults(configurableInfos)
        (cacheManager().cacheFor(CacheManager.CacheId.PRICE_CONFIGURATION_LINK) as PriceConfigurationLinkProvider).resultsFor(configurableInfos).use { linkResults ->
            // Column 0 holds the configurable id, column 1 the linked price configuration id
            while (linkResults.moveToNext()) {
                // The !! requires the provider to return only configurable ids that were passed
                // in, because the map was seeded from configurableInfos alone.
                result.linksByConfigurableId[linkResults.getLong(0)]!!
                    .add(linkResults.getLong(1))
            }
        }
        return result
    }

    class PriceConfigurationLinksResults(
        configurableInfos: List<PriceConfigurable.PriceConfigurableInfo>
    ) {
        val linksByConfigurableId: MutableMap<Long, MutableList<Long>> = LinkedHashMap<Long, MutableList<Long>>()

        init {
            for (info in configurableInfos) {
                // A duplicate id just replaces an empty list with another empty one, so the map
                // keeps first-seen order with one list per id.
                this.linksByConfigurableId.put(info.id(), ArrayList<Long>())
            }
        }
    }
}
