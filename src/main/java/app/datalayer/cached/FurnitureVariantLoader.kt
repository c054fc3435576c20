/*
 * Reads variant links for a batch of furnitures and adds each variant to every furniture with the
 * matching id. readVariant builds one variant per row, takes its catalog from a furniture with
 * that id, and returns the variant paired with that furniture id for the attaching loop.
 */
package app.datalayer.cached

import app.cache.tables.FurnitureVariantLinkCache
import app.binding.lookup.CacheManager
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant

class FurnitureVariantLoader(instance: DataLayer) : DataLayerComponent(instance) {
    fun attachVariants(furnitures: Collection<Furniture>) {
        val allFurnitureVariants = mutableMapOf<Long, MutableList<Furniture>>()
        // For a duplicated id this keeps only the last furniture, so its catalog is used for all
        // variants of that id; the list map above keeps every duplicate.
        val furnituresById = mutableMapOf<Long, Furniture>()
        for (f in furnitures) {
            allFurnitureVariants
                .getOrPut(f.id()) { mutableListOf() }
                .add(f)
            furnituresById[f.id()] = f
        }
        (cacheManager().cacheFor(CacheManager.CacheId.FURNITURE_VARIANT_LINKS) as FurnitureVariantLinkCache)
            .resultsFor(allFurnitureVariants.keys)
            .use { results ->
                while (results.moveToNext()) {
                    val readVariant: Pair2<Long, FurnitureVariant> = readVariant(results, furnituresById)
                    val furnitureId: Long = readVariant.first
                    val furnitureVariant: FurnitureVariant = readVariant.second
                    // The same variant instance is added to each furniture sharing the id.
                    allFurnitureVariants[furnitureId]?.forEach { f ->
                        f.addVariant(furnitureVariant)
                    }
                }
            }
    }

    fun readVariant(results: DataResult, furnituresById: Map<Long, Furniture>): Pair2<Long, FurnitureVariant> {
        // A null id in column 0 fails with a NullPointerException.
        val furnitureId: Long = results.asLongOrNull(0)!!
        val isDefault: Boolean = results.asBoolOrFalse(1)
        // getValue throws NoSuchElementException when the id is not among the requested
        // furnitures.
        val catalog: Catalog = furnituresById.getValue(furnitureId).catalog()
        val variant: FurnitureVariant = FurnitureVariant(
            results.asLongOrZero(2),
            catalog,
            results.asStringOrEmpty(3),
            results.asStringOrEmpty(4),
            results.asLongOrZero(5),
            isDefault,
        )

        return Pair2<Long, FurnitureVariant>(furnitureId, variant)
    }
}
