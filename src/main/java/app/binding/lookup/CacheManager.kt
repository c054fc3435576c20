package app.binding.lookup

import app.database.DatabaseDriver
import app.database.TransactionalDatabase
import app.datalayer2.ScopedTransactionRunner

/**
 * Manager of the catalog cache database (catalog_cache.db): owns one [CacheStore] per [CacheId],
 * creates their tables, and runs their writes in nestable transactions.
 */
class CacheManager : TransactionalDatabase(), CacheMarker, ScopedTransactionRunner {

    /**
     * One cache per list endpoint of the server, plus the single-object ones.
     */
    enum class CacheId {
        ACCESSORIES,
        ASSEMBLY_CONFIGURATIONS,
        ASSEMBLY_LINKS,
        ASSEMBLY_LOCATIONS,
        ASSEMBLY_LOCATION_LINKS,
        ASSEMBLY_THEMES,
        ASSEMBLY_THEME_LINKS,
        CATALOGS,
        CATALOG_CONFIGURATIONS,
        CATALOG_LANG_LINKS,
        CATEGORIES,
        CATEGORY_CAPTURES_LINKS,
        COLLECTIONS,
        COMPANIES,
        DOCUMENTS,
        DRESSING_CONFIGURATION,
        DRESSING_SHADE_LINKS,
        DYNAMIC_FIELD_LINKS,
        ECOLIX_CONFIGURATION_MATCHING,
        ECOLIX_OPTIONS,
        FURNITURES,
        FURNITURE_VARIANTS,
        FURNITURE_VARIANT_LINKS,
        HOMEPAGES,
        LANGS,
        LOCATION_OVERRIDES,
        OPTIONS,
        OPTION_ITEM,
        PHOTO_VERSION,
        POIS,
        PPOIS,
        PREDEFINED_PROJECT,
        PRICE_CONFIGURATION,
        PRICE_CONFIGURATION_LINK,
        PRODUCT_SHEET_FIELDS,
        SERVER_CAPTURES,
        SHADES,
        SHADE_CATEGORIES,
        SHADE_CATEGORY_LINKS,
        STRUCTURES,
        TAGS,
        TAG_LINKS,
        THEMES,
        THEME_LINKS,
        TRENDS,
        USER_INFOS,
        VERSION,
        ZONES,
        ZONE_LINKS,
        ZONE_OVERRIDES,
    }

    /**
     * The store a unit of work writes for, and the manager that runs it.
     */
    class Task(val manager: CacheManager, val store: CacheStore)

    private val caches = LinkedHashMap<CacheId, CacheStore>()

    /**
     * Registers the store of [id]; its tables are created with the database.
     */
    fun register(id: CacheId, store: CacheStore) {
        caches[id] = store
    }

    fun cacheFor(id: CacheId): CacheStore =
        caches[id] ?: throw IllegalStateException("No cache registered for $id")

    fun caches(): Map<CacheId, CacheStore> = caches

    fun languageCache(): app.cache.tables.LanguageCache = cacheFor(CacheId.LANGS) as app.cache.tables.LanguageCache

    fun database(): DatabaseDriver = getDatabase()

    fun driver(): DatabaseDriver = getDatabase()

    fun execute(action: () -> Unit) = runInTransaction(action)

    fun executeInTransaction(action: () -> Unit) = runInTransaction(action)

    /**
     * Upgrading rebuilds the cache: the server data is downloaded again.
     */
    override fun needsUpgrade(oldVersion: Int, newVersion: Int): Boolean = newVersion > oldVersion

    override fun onCreate() {
        for (store in caches.values) {
            store.create()
        }
    }
}
