package app.datalayer

import app.binding.lookup.CacheManager
import app.cache.accessories.AccessoryCache
import app.cache.accessories.ShadeCache
import app.cache.tables.AssemblyThemeLinkCache
import app.cache.tables.BaseCache
import app.cache.tables.CollectionCache
import app.cache.tables.DatabaseDataLayer
import app.cache.tables.DressingLinkCache
import app.cache.tables.EcolixOptionCache
import app.cache.tables.ListConsumer
import app.cache.tables.StructureCache
import app.cache.tables.ThemeCache
import app.cache.tables.ThemeLinkCache
import app.cache.tables.TrackingStateKey
import app.cache.tables.ZoneLinkCache
import app.cache.tables.ZoneQuery
import app.database.sql.SQLBuilderFactory
import app.database.sql.DBResult
import app.database.sql.TypedValues
import app.database2.SqlDatabase
import app.util.CommonUtils
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class DataPostProcessor constructor(private val instance: DataLayer) {

    /**
     * Runs the whole job on the computation scheduler once subscribed; nothing happens until then.
     */
    fun postProcessDatabase(usesCachedJsons: Boolean, keepOrphanFurnitures: Boolean): Completable {
        return Completable.fromRunnable {
            // Pruning runs only for cached JSON data outside automatic tests. keepOrphans is set
            // first, before the delete steps that follow it run.
            if (!ModelConfiguration.enableAutomaticTests && usesCachedJsons) {
                ((instance.trackingComponent().storage.transactionRunner() as CacheManager)
                    .trackingState() as TrackingStateKey).keepOrphans = keepOrphanFurnitures
                ((instance.collectionComponent().storage.transactionRunner() as CacheManager)
                    .collections() as CollectionCache).deleteUnusedCollections()
                ((instance.structureComponent().storage.transactionRunner() as CacheManager)
                    .structures() as StructureCache).deleteUnusedStructures()
                ((instance.dressingComponent().storage.transactionRunner() as CacheManager)
                    .dressingLinks() as DressingLinkCache).deleteUnused()
                ((instance.assemblyLinkComponent().storage.transactionRunner() as CacheManager)
                    .assemblyLinks() as AssemblyThemeLinkCache).deleteUnusedAssemblyThemeLinks()
                ((instance.themeComponent().storage.transactionRunner() as CacheManager)
                    .themes() as ThemeCache).deleteUnusedThemes()
                ((instance.themeLinkComponent().storage.transactionRunner() as CacheManager)
                    .themeLinks() as ThemeLinkCache).deleteUnusedThemeLinks()
                ((instance.accessoryComponent().storage.transactionRunner() as CacheManager)
                    .accessories() as AccessoryCache).deleteUnusedAccessories()
                ((instance.shadeComponent().storage.transactionRunner() as CacheManager)
                    .shades() as ShadeCache).createDressingLinkTables()
                ((instance.ecolixComponent().storage.transactionRunner() as CacheManager)
                    .ecolixOptions() as EcolixOptionCache).deleteUnusedOptions()
                ((instance.databaseComponent().storage.transactionRunner() as CacheManager)
                    .dataLayer() as DatabaseDataLayer).deleteUnused()
                ((instance.zoneLinkComponent().storage.transactionRunner() as CacheManager)
                    .zoneLinks() as ZoneLinkCache).deleteUnusedZoneLinks()
                ((instance.zoneComponent().storage.transactionRunner() as CacheManager)
                    .zoneQuery() as ZoneQuery).deleteUnused()
            }

            // Final steps
            instance.connection().begin()
            ((instance.accessoryComponent().storage.transactionRunner() as CacheManager)
                .accessories() as AccessoryCache).joinNewSystem()
            ((instance.shadeComponent().storage.transactionRunner() as CacheManager)
                .shades() as ShadeCache).createCcSearchLinks()

            // Update multi-searches
            val trackingState = (instance.trackingComponent().storage.transactionRunner() as CacheManager)
                .trackingState() as TrackingStateKey
            (trackingState.database() as SqlDatabase)
                .delete("furnitures_search", null)
            // 200 is handed to the builder factory as is.
            val sc = SQLBuilderFactory.create(200)
            // The column order must match the DataType list passed to query: id as LONG, then four
            // strings, with the collection name fifth.
            sc.selectColumns("furnitures", true, "_id", "name", "reference", "provider_name")
            sc.selectColumns("collections", false, "name")
            sc.from("furnitures")
            // Each furniture row is matched to its collection through collection_id, and its
            // collection name becomes the fifth column.
            sc.joinOn("collections", "_id", "furnitures", "collection_id")
            (trackingState.database() as SqlDatabase).query(sc.toString(),
                DBResult.DataType.LONG,
                DBResult.DataType.STRING,
                DBResult.DataType.STRING,
                DBResult.DataType.STRING,
                DBResult.DataType.STRING).use { furnitures ->
                val searchItems = ArrayList<TypedValues>()
                // A null id becomes 0 and null text is passed to sanitize as null.
                while (furnitures.moveToNext()) {
                    val item = TypedValues()
                    item.putLong("rowid", furnitures.asLongOrZero(0))
                    item.putString("name", BaseCache.sanitize(furnitures.asStringOrNull(1)))
                    item.putString("reference", BaseCache.sanitize(furnitures.asStringOrNull(2)))
                    item.putString("provider_name", BaseCache.sanitize(furnitures.asStringOrNull(3)))
                    item.putString("collection_search_name", BaseCache.sanitize(furnitures.asStringOrNull(4)))
                    searchItems.add(item)
                }
                // Inserts in batches of 100 rows, so 250 furnitures go in as 100, 100 and 50.
                CommonUtils.partition(searchItems, 100, ListConsumer(trackingState))
                (trackingState.database() as SqlDatabase).execSQL("INSERT INTO furnitures_search(furnitures_search) VALUES('optimize');")
            }

            // Cached state is reset and all caches are cleared last, so later reads see the
            // rebuilt tables.
            instance.databaseComponent().reset()
            (instance.providers.transactionRunner() as CacheManager).clearAll()
        }.subscribeOn(Schedulers.computation())
    }
}
