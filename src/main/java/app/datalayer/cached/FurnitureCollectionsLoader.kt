/*
 * Fills in the collection of each furniture with a lightweight collection read from the database
 * behind the collections cache. attachCollections groups the furnitures by the id of their current
 * collection and asks for all those ids in one query. Each row goes to readCollection, which
 * refills one reused temp object and builds the collection. Furnitures whose collection id
 * returned no row have their collection cleared.
 */
package app.datalayer.cached

import app.binding.lookup.CacheManager
import com.google.common.base.Optional
import app.cache.tables.CollectionCache
import app.database.sql.SQLBuilder
import app.database.sql.DBResult
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import app.datalayer.DataLayer
import app.datalayer.DataResult
import com.talrerel.osmose.core.model.objects.server.FCollection
import com.talrerel.osmose.core.model.objects.server.Furniture
import app.database2.SqlDatabase

internal class FurnitureCollectionsLoader(instance: DataLayer) : BaseDataLayer(instance) {

    fun attachCollections(furnitures: Collection<Furniture>) {
        // Only furnitures that have a collection are grouped, keyed by collection id in first-seen
        // order; for example, furnitures a, b and c with collection ids 5, 5 and 9 give {5: [a,
        // b], 9: [c]}.
        val map = furnitures
            .filter(Furniture::hasCollection)
            .groupByTo(LinkedHashMap<Long, MutableList<Furniture>>()) { it.collection().get().id() }
        val database = (cacheManager().cacheFor(CacheManager.CacheId.COLLECTIONS) as CollectionCache).database
        // Selects id, name and technical information of the referenced collections
        val builder = SQLBuilder.createQuery(60)
        builder.selectColumns("collections", false, "_id", "name", "technical_information")
        builder.from("collections")
        builder.whereIn("collections", "_id", map.keys)
        val sql = builder.toString()
        // The types follow the three selected columns in order, so readCollection reads index 0 as
        // the id, 1 as the name and 2 as the technical information.
        val types = arrayOf(
            DBResult.DataType.LONG,
            DBResult.DataType.STRING,
            DBResult.DataType.STRING
        )
        val cursor = (database as SqlDatabase).query(sql, *types)
        cursor.use { result ->
            val data = FCollection.CollectionTempData()
            while (result.moveToNext()) {
                val collection = readCollection(result, data)
                // The !! expects every returned id to still be a key; a row whose id is no longer
                // in the map, such as a repeated id that was already removed, throws.
                val list = map[collection.id()]!!
                for (furniture in list) {
                    furniture.setCollection(Optional.of(collection))
                }
                // Removing each handled id leaves only the ids that had no row, and the loop below
                // clears those.
                map.remove(collection.id())
            }
            // Collections that were not found in the database are cleared
            for (list in map.values) {
                for (furniture in list) {
                    furniture.setCollection(Optional.absent())
                }
            }
        }
    }

    private fun readCollection(cursor: DataResult, data: FCollection.CollectionTempData): FCollection {
        // Only the id, name and technical information come from the row. Every other field is
        // reset here because the same temp object serves every row, so no value carries over from
        // the previous collection.
        data.id = cursor.asLongOrNull(0)!!
        data.name = cursor.asStringOrEmpty(1)
        data.reference = ""
        data.observation = Optional.absent()
        data.technicalInformation = cursor.asOptString(2)
        data.technicalDescription = Optional.absent()
        data.style = Optional.absent()
        data.providerId = Optional.absent()
        data.providerName = Optional.absent()
        data.designerName = Optional.absent()
        data.congres = Optional.absent()
        data.isActive = true
        data.isWebSendingEnabled = true
        return FCollection(data)
    }
}
