/*
 * Builds the process-wide store of catalog and user data: one CacheManager holding every cache
 * table and one StorageManager, offered to the data layer through DataProviders. Construction
 * registers each cache under the CacheId its readers use. Most are registered with a DataLayer
 * type, some with null, and the generic link tables with their table name and column schema. init
 * is the only way to create the instance. It builds the Database, then DataManager, which reads
 * both managers back from here, and then attaches the result to DataLayer. Later calls to init do
 * nothing.
 */
package app.database

import app.binding.lookup.CacheManager
import app.cache.storage.StorageManager
import app.cache.accessories.ShadeCache
import app.cache.accessories.AccessoryCache
import app.cache.tables.LinkTableCache
import app.util.Pair2
import app.cache.tables.AssemblyLocationCache
import app.cache.tables.CatalogLangLinkCache
import app.cache.tables.DynamicFieldLinkCache
import app.cache.tables.FurnitureTablesCache
import app.cache.tables.FurnitureVariantLinkCache
import app.cache.tables.PredefinedProjectCache
import app.cache.tables.ShadeCategoryLinkCache
import app.cache.tables.StructureCache
import app.cache.tables.VersionCache
import app.cache.target.overrides.LocationOverrideCache
import app.cache.target.overrides.ZoneOverrideCache
import app.cache.tables.CatalogCache
import app.cache.tables.CollectionCache
import app.cache.tables.CompanyCache
import app.cache.tables.HomepageCache
import app.cache.tables.LanguageCache
import app.cache.tables.POICache
import app.cache.tables.PPOICache
import app.cache.tables.PriceConfigurationCache
import app.cache.tables.PriceConfigurationLinkCache
import app.cache.tables.ProductSheetFieldCache
import app.cache.tables.ServerCaptureCache
import app.cache.tables.ShadeCategoryCache
import app.cache.tables.TagCache
import app.cache.tables.ThemeLinkCache
import app.cache.tables.TrendCache
import app.cache.tables.UserInfosCache
import app.datalayer.ApiClient
import app.datalayer.DataLayer
import app.datalayer2.DataProviders
import app.datalayer2.DatabaseProvider
import app.datalayer2.ScopedTransactionRunner

/**
 * infoProvider is stored only so that getInfoProvider can hand it out.
 */
class Database private constructor(private val infoProvider: DatabaseApp) : DataProviders {
    /**
     * This object serves as the registry of caches and also as the ScopedTransactionRunner
     * returned by transactionRunner.
     */
    private val cache = CacheManager()
    /**
     * This is returned as the DatabaseProvider, and DataManager reads it through getStorageManager
     * to reach bookmark, tag and cart storages.
     */
    private val storage = StorageManager()

    /**
     * Registration runs in the constructor, before init publishes the instance, so every cache
     * exists by the time DataManager or DataLayer can look one up.
     */
    init {
        // The stores of the catalog cache, each under the id its readers ask it by; a store
        // clears the data layer component of its type when its table is emptied.
        cache.register(CacheManager.CacheId.CATALOGS, CatalogCache(cache, DataLayer.DataLayerType.CATALOGS))
        cache.register(CacheManager.CacheId.LANGS, LanguageCache(cache, DataLayer.DataLayerType.LANGUAGES))
        cache.register(CacheManager.CacheId.COLLECTIONS, CollectionCache(cache, DataLayer.DataLayerType.FURNITURE_COLLECTIONS))
        cache.register(CacheManager.CacheId.SHADES, ShadeCache(cache, DataLayer.DataLayerType.SHADES))
        cache.register(CacheManager.CacheId.SHADE_CATEGORIES, ShadeCategoryCache(cache, DataLayer.DataLayerType.SHADE_CATEGORIES))
        cache.register(CacheManager.CacheId.THEME_LINKS, ThemeLinkCache(cache, DataLayer.DataLayerType.THEME_LINKS))
        cache.register(CacheManager.CacheId.PRICE_CONFIGURATION, PriceConfigurationCache(cache, DataLayer.DataLayerType.PRICE_CONFIGURATIONS))
        cache.register(CacheManager.CacheId.PRICE_CONFIGURATION_LINK, PriceConfigurationLinkCache(cache, DataLayer.DataLayerType.PRICE_CONFIGURATION_LINKS))
        cache.register(CacheManager.CacheId.PRODUCT_SHEET_FIELDS, ProductSheetFieldCache(cache, DataLayer.DataLayerType.PRODUCT_SHEET_FIELDS))
        cache.register(CacheManager.CacheId.SERVER_CAPTURES, ServerCaptureCache(cache, DataLayer.DataLayerType.SERVER_CAPTURES))
        cache.register(CacheManager.CacheId.USER_INFOS, UserInfosCache(cache, DataLayer.DataLayerType.USER_INFOS))
        // This and the next five registrations pass null instead of a DataLayer type. These six
        // are the caches that DataManager exposes by getter, and its casts expect the concrete
        // classes registered here.
        cache.register(CacheManager.CacheId.POIS, POICache(cache, null))
        cache.register(CacheManager.CacheId.PPOIS, PPOICache(cache, null))
        cache.register(CacheManager.CacheId.COMPANIES, CompanyCache(cache, null))
        cache.register(CacheManager.CacheId.TRENDS, TrendCache(cache, null))
        cache.register(CacheManager.CacheId.HOMEPAGES, HomepageCache(cache, null))
        cache.register(CacheManager.CacheId.TAGS, TagCache(cache, null))
        cache.register(CacheManager.CacheId.VERSION, VersionCache(cache, DataLayer.DataLayerType.VERSION))
        // This reuses the CATALOGS type already given to CatalogCache, so two stores share one
        // DataLayer type. CATALOGS, SHADE_CATEGORIES, TARGET_OVERRIDES, FURNITURE_VARIANTS, ZONES,
        // ASSEMBLY_LOCATIONS, ACCESSORIES, SHADES, SERVER_CAPTURES and ECOLIX_OPTIONS each appear
        // more than once in this block.
        cache.register(CacheManager.CacheId.CATALOG_LANG_LINKS, CatalogLangLinkCache(cache, DataLayer.DataLayerType.CATALOGS))
        cache.register(CacheManager.CacheId.STRUCTURES, StructureCache(cache, DataLayer.DataLayerType.STRUCTURES))
        cache.register(CacheManager.CacheId.FURNITURES, FurnitureTablesCache(cache, DataLayer.DataLayerType.FURNITURES))
        cache.register(CacheManager.CacheId.FURNITURE_VARIANT_LINKS, FurnitureVariantLinkCache(cache, DataLayer.DataLayerType.FURNITURE_VARIANTS))
        cache.register(CacheManager.CacheId.DYNAMIC_FIELD_LINKS, DynamicFieldLinkCache(cache, DataLayer.DataLayerType.FURNITURE_DYNAMIC_FIELDS))
        cache.register(CacheManager.CacheId.ACCESSORIES, AccessoryCache(cache, DataLayer.DataLayerType.ACCESSORIES))
        cache.register(CacheManager.CacheId.SHADE_CATEGORY_LINKS, ShadeCategoryLinkCache(cache, DataLayer.DataLayerType.SHADE_CATEGORIES))
        cache.register(CacheManager.CacheId.ASSEMBLY_LOCATIONS, AssemblyLocationCache(cache, DataLayer.DataLayerType.ASSEMBLY_LOCATIONS))
        cache.register(CacheManager.CacheId.LOCATION_OVERRIDES, LocationOverrideCache(cache, DataLayer.DataLayerType.TARGET_OVERRIDES))
        cache.register(CacheManager.CacheId.ZONE_OVERRIDES, ZoneOverrideCache(cache, DataLayer.DataLayerType.TARGET_OVERRIDES))
        cache.register(CacheManager.CacheId.PREDEFINED_PROJECT, PredefinedProjectCache(cache, DataLayer.DataLayerType.PREDEFINED_PROJECTS))
        cache.register(CacheManager.CacheId.CATEGORIES, app.cache.tables.CategoryCache(cache, DataLayer.DataLayerType.CATEGORIES))
        cache.register(CacheManager.CacheId.FURNITURE_VARIANTS, app.cache.tables.FurnitureVariantCache(cache, DataLayer.DataLayerType.FURNITURE_VARIANTS))
        cache.register(CacheManager.CacheId.ZONES, app.cache.tables.ZoneCache(cache, DataLayer.DataLayerType.ZONES))
        // LinkTableCache takes its table name and columns as (name, SQL type) pairs rather than
        // needing its own class. The set and list that follow are passed as given: here an empty
        // set and only assembly_id. ASSEMBLY_LINKS and DRESSING_SHADE_LINKS below pass two-column
        // lists.
        cache.register(CacheManager.CacheId.ASSEMBLY_CONFIGURATIONS, LinkTableCache(cache, DataLayer.DataLayerType.ASSEMBLY_LOCATIONS, "assembly_configuration",
            listOf(Pair2("assembly_id", "INTEGER"), Pair2("location_id", "INTEGER"), Pair2("override", "BOOLEAN"), Pair2("filterable", "BOOLEAN"), Pair2("auto_apply_everywhere", "BOOLEAN"), Pair2("auto_add", "BOOLEAN"), Pair2("removable", "BOOLEAN"), Pair2("rotatable", "BOOLEAN"), Pair2("allow_parent_rotation", "BOOLEAN"), Pair2("allow_shade_panel", "BOOLEAN")),
            setOf(), listOf("assembly_id")))
        cache.register(CacheManager.CacheId.ASSEMBLY_LINKS, LinkTableCache(cache, DataLayer.DataLayerType.ACCESSORIES, "assembly_link",
            listOf(Pair2("assembly_id", "INTEGER"), Pair2("location_id", "INTEGER"), Pair2("accessory_id", "INTEGER")),
            setOf(), listOf("assembly_id", "accessory_id")))
        cache.register(CacheManager.CacheId.ASSEMBLY_LOCATION_LINKS, LinkTableCache(cache, DataLayer.DataLayerType.ASSEMBLY_LOCATIONS, "assembly_location_link",
            listOf(Pair2("location_id", "INTEGER"), Pair2("document_id", "INTEGER")),
            setOf(), listOf("document_id")))
        // This is the only link table with a non-empty set; both of its entries, name and price,
        // are columns of this table.
        cache.register(CacheManager.CacheId.ASSEMBLY_THEMES, LinkTableCache(cache, DataLayer.DataLayerType.ASSEMBLY_THEMES, "assembly_themes",
            listOf(Pair2("name", "TEXT"), Pair2("reference", "TEXT"), Pair2("price", "REAL"), Pair2("is_default", "BOOLEAN"), Pair2("assembly_id", "INTEGER"), Pair2("position", "INTEGER")),
            setOf("name", "price"), listOf("assembly_id")))
        cache.register(CacheManager.CacheId.CATALOG_CONFIGURATIONS, LinkTableCache(cache, DataLayer.DataLayerType.CATALOGS, "catalog_configurations",
            listOf(Pair2("catalog_id", "INTEGER"), Pair2("currency", "TEXT")),
            setOf(), listOf("catalog_id")))
        cache.register(CacheManager.CacheId.CATEGORY_CAPTURES_LINKS, LinkTableCache(cache, DataLayer.DataLayerType.SERVER_CAPTURES, "category_capture_links",
            listOf(Pair2("category_id", "INTEGER"), Pair2("capture_id", "INTEGER")),
            setOf(), listOf("category_id")))
        cache.register(CacheManager.CacheId.DRESSING_CONFIGURATION, LinkTableCache(cache, DataLayer.DataLayerType.ZONES, "dressing_configuration",
            listOf(Pair2("dressing_id", "INTEGER"), Pair2("zone_id", "INTEGER"), Pair2("override", "BOOLEAN"), Pair2("filterable", "BOOLEAN"), Pair2("auto_apply_everywhere", "BOOLEAN"), Pair2("auto_add", "BOOLEAN")),
            setOf(), listOf("dressing_id")))
        cache.register(CacheManager.CacheId.DRESSING_SHADE_LINKS, LinkTableCache(cache, DataLayer.DataLayerType.SHADES, "dressing_shade_link",
            listOf(Pair2("dressing_id", "INTEGER"), Pair2("zone_id", "INTEGER"), Pair2("shade_id", "INTEGER")),
            setOf(), listOf("dressing_id", "shade_id")))
        cache.register(CacheManager.CacheId.ECOLIX_CONFIGURATION_MATCHING, LinkTableCache(cache, DataLayer.DataLayerType.ECOLIX_OPTIONS, "ecolix_configuration_matching",
            listOf(Pair2("ecolix_option_id", "INTEGER"), Pair2("furniture_id", "INTEGER"), Pair2("theme_id", "INTEGER")),
            setOf(), listOf("furniture_id")))
        cache.register(CacheManager.CacheId.PHOTO_VERSION, app.cache.tables.PhotoVersionCache(cache, DataLayer.DataLayerType.PHOTO_VERSIONS))
        // Like TagCache, the tag link table is registered with no DataLayer type. Its list holds
        // two columns, taggable_id and then tag_id.
        cache.register(CacheManager.CacheId.TAG_LINKS, LinkTableCache(cache, null, "tag_links",
            listOf(Pair2("tag_id", "INTEGER"), Pair2("taggable_id", "INTEGER"), Pair2("taggable_type", "TEXT")),
            setOf(), listOf("taggable_id", "tag_id")))
        cache.register(CacheManager.CacheId.DOCUMENTS, app.cache.tables.DocumentCache(cache, DataLayer.DataLayerType.DOCUMENTS))
        cache.register(CacheManager.CacheId.THEMES, app.cache.tables.ThemeCache(cache, DataLayer.DataLayerType.DRESSING_THEMES))
        cache.register(CacheManager.CacheId.ASSEMBLY_THEME_LINKS, app.cache.tables.AssemblyThemeLinkCache(cache, DataLayer.DataLayerType.ASSEMBLY_THEME_LINKS))
        cache.register(CacheManager.CacheId.ZONE_LINKS, app.cache.tables.ZoneLinkCache(cache, DataLayer.DataLayerType.ZONES))
        cache.register(CacheManager.CacheId.ECOLIX_OPTIONS, app.cache.tables.EcolixOptionCache(cache, DataLayer.DataLayerType.ECOLIX_OPTIONS))
        cache.register(CacheManager.CacheId.OPTIONS, app.cache.tables.OptionCache(cache, DataLayer.DataLayerType.OPTIONS))
        cache.register(CacheManager.CacheId.OPTION_ITEM, app.cache.tables.OptionItemCache(cache, DataLayer.DataLayerType.OPTION_ITEMS))
    }

    /**
     * Both DataProviders methods return the same manager objects for the life of the instance;
     * neither builds a new provider per call.
     */
    override fun databaseProvider(): DatabaseProvider = storage

    override fun transactionRunner(): ScopedTransactionRunner = cache

    companion object {
        private var instance: Database? = null

        /**
         * This throws NullPointerException before init, and the three getters below all go through
         * it.
         */
        private fun agent() = instance!!

        fun getInfoProvider(): DatabaseApp = agent().infoProvider
        fun getCacheManager(): CacheManager = agent().cache
        fun getStorageManager(): StorageManager = agent().storage

        /**
         * The order is required. instance is assigned before DataManager.initialize because the
         * DataManager constructor calls getCacheManager and getStorageManager, which need agent().
         * DataLayer.attach then receives this Database as its DataProviders. Only the first call
         * has any effect; a later call with another infoProvider or api is ignored, and the null
         * check is not synchronized.
         */
        fun init(infoProvider: DatabaseApp,
                 api: ApiClient) {
            if (instance == null) {
                instance = Database(infoProvider)
                DataManager.initialize()
                DataLayer.attach(this.instance!!,
                        api
                )
            }
        }
    }
}
