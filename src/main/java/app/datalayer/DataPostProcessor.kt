/*
 * Finishes a loaded database by rebuilding derived data in one Completable that does nothing until
 * it is subscribed and then runs on the computation scheduler. When cached JSON data is used
 * outside automatic tests, it first prunes unused rows from several caches. It then prepares the
 * accessory and shade search tables, updates the category content flags, and refills
 * furnitures_search from furnitures joined to their collections. Last, it records post-processing
 * as finished in a transaction and clears every data layer component type, so the order of these
 * steps matters.
 */
package app.datalayer

import app.binding.lookup.CacheManager
import app.binding.lookup.CacheStateHolder
import app.cache.accessories.AccessoryCache
import app.cache.accessories.ShadeCache
import app.cache.tables.AssemblyThemeLinkCache
import app.cache.tables.BaseCache
import app.cache.tables.CategoryCache
import app.cache.tables.CollectionCache
import app.cache.tables.EcolixOptionCache
import app.cache.tables.ListConsumer
import app.cache.tables.StructureCache
import app.cache.tables.ThemeCache
import app.cache.tables.ThemeLinkCache
import app.cache.tables.ZoneLinkCache
import app.database.sql.SQLBuilder
import app.database.sql.DBResult
import app.database.sql.TypedValues
import app.util.CommonUtils
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class DataPostProcessor constructor(private val instance: DataLayer) {

    /**
     * Each step throws straight out of the runnable, so the first failing step ends the
     * Completable with that error and the later steps are skipped, including the finished-state
     * update.
     */
    fun postProcessDatabase(usesCachedJsons: Boolean, keepOrphanFurnitures: Boolean): Completable {
        return Completable.fromRunnable {
            // Each cacheFor result is cast to the class matching its id, so a mismatch throws
            // ClassCastException and fails the whole run.
            val cacheManager = instance.cacheManager()
            // Pruning runs only for cached JSON data outside automatic tests.
            if (!ModelConfiguration.enableAutomaticTests && usesCachedJsons) {
                (cacheManager.cacheFor(CacheManager.CacheId.COLLECTIONS) as CollectionCache).deleteUnusedCollections()
                (cacheManager.cacheFor(CacheManager.CacheId.STRUCTURES) as StructureCache).deleteUnusedStructures()
                (cacheManager.cacheFor(CacheManager.CacheId.SHADES) as ShadeCache).deleteUnusedShades()
                (cacheManager.cacheFor(CacheManager.CacheId.ASSEMBLY_THEME_LINKS) as AssemblyThemeLinkCache).deleteUnusedAssemblyThemeLinks()
                (cacheManager.cacheFor(CacheManager.CacheId.THEMES) as ThemeCache).deleteUnusedThemes()
                (cacheManager.cacheFor(CacheManager.CacheId.THEME_LINKS) as ThemeLinkCache).deleteUnusedThemeLinks()
                (cacheManager.cacheFor(CacheManager.CacheId.ACCESSORIES) as AccessoryCache).deleteUnusedAccessories()
                (cacheManager.cacheFor(CacheManager.CacheId.ECOLIX_OPTIONS) as EcolixOptionCache).deleteUnusedOptions()
                (cacheManager.cacheFor(CacheManager.CacheId.ZONE_LINKS) as ZoneLinkCache).deleteUnusedZoneLinks()
            }

            // Final steps: the config choice search tables of accessories and shades
            (cacheManager.cacheFor(CacheManager.CacheId.ACCESSORIES) as AccessoryCache).prepareSearch()
            (cacheManager.cacheFor(CacheManager.CacheId.SHADES) as ShadeCache).prepareSearch()

            (cacheManager.cacheFor(CacheManager.CacheId.CATEGORIES) as CategoryCache).updateContentFlags()

            // Update multi-searches
            val database = cacheManager.database()
            // The old search rows are removed first, with no filter, so the rows inserted below
            // replace the table's contents instead of adding to them.
            database.delete("furnitures_search", null)
            val sc = SQLBuilder.createQuery(200)
            // The order of these selected columns fixes the result indexes 0 to 4 that the five
            // data types below and the reads in the loop depend on, so all three must change
            // together.
            sc.selectColumns("furnitures", true, "_id", "name", "reference", "provider_name")
            sc.selectColumns("collections", false, "name")
            sc.from("furnitures")
            // The left join keeps furnitures that match no collection; their collection name comes
            // back null.
            sc.leftJoin("collections", "_id", "furnitures", "collection_id")
            // use closes the result when the block ends, even when an exception is thrown.
            database.query(sc.toString(),
                DBResult.DataType.LONG,
                DBResult.DataType.STRING,
                DBResult.DataType.STRING,
                DBResult.DataType.STRING,
                DBResult.DataType.STRING).use { furnitures ->
                val searchItems = ArrayList<TypedValues>()
                // A null id becomes 0 and null text is passed to normalizeKey as null.
                while (furnitures.moveToNext()) {
                    // Every row becomes one search item, and all items are collected before any is
                    // written.
                    val item = TypedValues()
                    // The row id ties each search row to its furniture, for example _id 42 becomes
                    // rowid 42.
                    item.putLong("rowid", furnitures.asLongOrZero(0))
                    item.putString("name", BaseCache.normalizeKey(furnitures.asStringOrNull(1)))
                    item.putString("reference", BaseCache.normalizeKey(furnitures.asStringOrNull(2)))
                    item.putString("provider_name", BaseCache.normalizeKey(furnitures.asStringOrNull(3)))
                    item.putString("collection_search_name", BaseCache.normalizeKey(furnitures.asStringOrNull(4)))
                    searchItems.add(item)
                }
                // The collected items go to CommonUtils.partition with a chunk value of 100 and a
                // ListConsumer bound to this cache manager.
                CommonUtils.partition(searchItems, 100, ListConsumer(cacheManager))
                // Inserting 'optimize' into the column named after an SQLite full-text table
                // merges that table's index; it runs once, after all rows are in.
                database.execSQL("INSERT INTO furnitures_search(furnitures_search) VALUES('optimize');")
            }

            // The post-processing is recorded as done and the components of the data layer are
            // cleared last, so later reads see the rebuilt tables.
            cacheManager.executeInTransaction { CacheStateHolder.updateState(database, isPostProcessFinished = true) }
            // This runs after the transaction block, on every value of DataLayerType.
            DataLayer.DataLayerType.values().forEach { instance.clear(it) }
        }.subscribeOn(Schedulers.computation())
    }
}
