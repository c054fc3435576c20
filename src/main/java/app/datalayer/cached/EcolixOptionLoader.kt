/*
 * Attaches cached ecolix options to compatible optionnable objects in one query. It groups the
 * objects by id, asks the options cache for those ids, and stores each returned option in every
 * object sharing that id, keyed by the option's theme id.
 */
package app.datalayer.cached

import app.cache.tables.EcolixOptionCache
import app.binding.lookup.CacheManager
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import com.talrerel.osmose.core.model.interfaces.EcolixOptionnable
import com.talrerel.osmose.core.model.objects.server.EcolixOption

class EcolixOptionLoader(instance: DataLayer) : DataLayerComponent(instance) {
    fun attachEcolixOptions(ecolixOptionnables: Collection<EcolixOptionnable>) {
        // Several objects can share one id, and all of them receive the same option instance.
        val nonOverridingIdToOptionnables = mutableMapOf<Long, MutableList<EcolixOptionnable>>()
        for (ecolixOptionnable: EcolixOptionnable in ecolixOptionnables) {
            if (ecolixOptionnable.isCompatible()) {

                nonOverridingIdToOptionnables
                    .getOrPut(ecolixOptionnable.id()) { mutableListOf() }
                    .add(ecolixOptionnable)
            }
        }
        (cacheManager().cacheFor(CacheManager.CacheId.ECOLIX_OPTIONS) as EcolixOptionCache).resultFor(nonOverridingIdToOptionnables.keys)
            .use { ecolixOptions ->
                while (ecolixOptions.moveToNext()) {
                    // Column 0 is the owning object's id, and a null reads as 0.
                    val objectId: Long = ecolixOptions.asLongOrZero(0)
                    val ecolixOption: EcolixOption = EcolixOption(
                        ecolixOptions.asLongOrZero(1),
                        ecolixOptions.asStringOrNull(2),
                        ecolixOptions.asBigDecimalOrNull(3),
                        ecolixOptions.asBigDecimalOrNull(4),
                    )

                    // This relies on the cache returning rows only for requested ids; any other id
                    // throws a NullPointerException here.
                    for (ecolixOptionnable: EcolixOptionnable in nonOverridingIdToOptionnables[objectId]!!) {
                        // A later row with the same theme id replaces the option stored by an
                        // earlier one.
                        ecolixOptionnable.ecolixOptions()[ecolixOption.themeId] = ecolixOption
                    }
                }
            }
    }
}
