/*
 * Copies target overrides from the location and zone override caches onto furnitures or
 * accessories. Both public methods group their objects by id and call writeTargetOverrides, which
 * asks each cache for the override rows of that object type and those ids. writeOverrides turns
 * each row into one override and stores it in the targetOverrides map of every object with the
 * row's target id. Location rows are keyed under ACCESSORIES and zone rows under SHADES, so the
 * two passes never overwrite each other's entries.
 */
package app.datalayer.cached

import app.binding.lookup.CacheManager
import app.cache.target.overrides.LocationOverrideCache
import app.cache.target.overrides.ZoneOverrideCache
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import app.datalayer.DataLayer
import app.datalayer.DataResult
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.TargetOverrider
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BaseTargetOverride
import com.talrerel.osmose.core.model.objects.server.Furniture
import app.util.Pair2

internal class TargetOverridesWriter(instance: DataLayer) : BaseDataLayer(instance) {

    fun writeAccessories(accessories: Collection<Accessory>) {
        // groupBy keeps objects that share an id, so each of them receives the same overrides.
        val map = accessories.groupBy { it.id() }
        writeTargetOverrides(false, map)
    }

    fun writeFurnitures(furnitures: Collection<Furniture>) {
        val map = furnitures.groupBy { it.id() }
        writeTargetOverrides(true, map)
    }

    private fun writeTargetOverrides(isFurniture: Boolean, map: Map<Long, List<TargetOverrider>>) {
        val ids = map.keys
        // This string is what each cache uses to pick furniture or accessory override rows.
        val type = if (isFurniture) "furniture" else "accessory"
        writeOverrides(
            Modifiable.ModifiableType.ACCESSORIES,
            map,
            (cacheManager().cacheFor(CacheManager.CacheId.LOCATION_OVERRIDES) as LocationOverrideCache).overridesOf(type, ids)
        )
        writeOverrides(
            Modifiable.ModifiableType.SHADES,
            map,
            (cacheManager().cacheFor(CacheManager.CacheId.ZONE_OVERRIDES) as ZoneOverrideCache).overridesOf(type, ids)
        )
    }

    private fun writeOverrides(
            type: Modifiable.ModifiableType,
            map: Map<Long, List<TargetOverrider>>,
            cursor: DataResult) {
        // use closes the cursor even when reading a row throws.
        cursor.use { result ->
            val temp = BaseTargetOverride.BaseTargetOverrideTemp()
            while (result.moveToNext()) {
                // Rows whose target is not among the given objects are skipped
                val overriders = map[result.asLongOrZero(0)] ?: continue
                // The key pairs the modifiable type with the id in column 1, so a later row with
                // the same pair for the same object replaces the earlier override.
                val key = Pair2(type, result.asLongOrZero(1))
                temp.name = result.asStringOrNull(2)
                temp.guidance = result.asStringOrNull(3)
                temp.configTarget = result.asStringOrNull(4)
                temp.rotationIncrement = result.asFloatOrNullNoZero(5)
                // Every temp field is set again on each row before this, so nothing carries over
                // from the previous row; the single override built here is shared by all objects
                // with that id.
                val override = BaseTargetOverride(temp)
                for (overrider in overriders) {
                    overrider.targetOverrides()[key] = override
                }
            }
        }
    }
}
