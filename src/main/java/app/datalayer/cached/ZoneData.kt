/*
 * Fills shade zones onto modifiable objects for a catalog by building a
 * ModifiableUtils.ModifiableInput and passing it to ModifiableUtils.fill. The input supplies the
 * shared count cache and a zone query by fileable and dressing ids, sorted in the catalog's zone
 * order. It also supplies a zone query by container ids, a row-to-Zone extractor, and column
 * mappers for the group key and container id. invalidate clears the count cache.
 */
package app.datalayer.cached

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Zone
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import app.binding.lookup.CacheManager
import app.cache.tables.ZoneCache
import app.configuration.ModifiableUtils
import app.function.BiFunction
import app.function.Function2
import app.function.TriFunction
import com.talrerel.osmose.core.model.objects.server.BaseTarget

class ZoneData internal constructor(instance: DataLayer) : DataLayerComponent(instance) {

    /**
     * The cache holds at most 50 keys. It is cleared by invalidate and passed as input.cache to
     * ModifiableUtils.fill.
     */
    val cachedCountByZone: Cache<Long, MutableMap<Long, Long>> = CacheBuilder.newBuilder()
        .maximumSize(50)
        .build<Long, MutableMap<Long, Long>>()

    override fun invalidate() {
        cachedCountByZone.invalidateAll()
    }

    fun fill(colorables: Collection<Modifiable>, associatedCatalog: Catalog) {
        // One temp data object is shared by every extractZone call during this fill, so each row
        // overwrites the previous row's values before its Zone is built.
        val data: Zone.ZoneTempData = Zone.ZoneTempData()
        val input = ModifiableUtils.ModifiableInput()
        input.cache = cachedCountByZone
        input.modifiables = colorables
        input.associatedCatalog = associatedCatalog
        input.type = Modifiable.ModifiableType.SHADES
        input.fileableQuery =
            object : TriFunction<String, Collection<Long>, Collection<Long>, DataResult> {
                override fun apply(
                    fileableType: String, fileableIds: Collection<Long>,
                    dressingIds: Collection<Long>
                ): DataResult {
                    // The sort order is read on each call from the catalog passed to fill.
                    val zones: SortingOrder = associatedCatalog.sorting().zones
                    val result = zones()
                        .zonesOfFileables(fileableType, fileableIds, dressingIds, zones)
                    return result
                }
            }
        input.containerQuery = object : Function2<Collection<Long>, DataResult> {
            override fun apply(longs: Collection<Long>): DataResult {
                return zones().zonesOfContainers(longs)
            }
        }
        input.targetExtractor =
            object : BiFunction<DataResult, Catalog, BaseTarget> {
                override fun apply(dbResult: DataResult, catalog: Catalog): BaseTarget {
                    return extractZone(dbResult, catalog, data)
                }
            }
        // Each result row gives its group key from column 12 and its container id from column 11.
        input.groupKeyExtractor = LongColumnMapper.columnTwelve
        input.containerId = LongColumnMapper.columnEleven
        ModifiableUtils.fill(input)
    }

    /**
     * Looks up the ZONES cache on each call and casts it, so a cache of any other type would throw
     * ClassCastException.
     */
    private fun zones(): ZoneCache = cacheManager().cacheFor(CacheManager.CacheId.ZONES) as ZoneCache

    private fun extractZone(
        content: DataResult,
        catalog: Catalog,
        data: Zone.ZoneTempData
    ): Zone {
        data.id = content.getLong(0)
        data.name = content.getString(1)
        data.guidance = content.getOptionalString(2)
        // Column 3 is a string that Zone.materialIdsFromString parses into material ids.
        data.materialIds = Zone.materialIdsFromString(content.getString(3))
        data.position = content.getLong(4)
        data.configTarget = content.getNullableString(5)
        data.rotationIncrement = content.getFloat(6)
        data.overridable = content.getBoolean(7)
        data.filterable = content.getBoolean(8)
        data.autoApplyEverywhere = content.getBoolean(9)
        data.autoAddOnTheme = content.getBoolean(10)
        data.catalog = catalog

        return Zone(data)
    }
}
