/*
 * Gives the rest of the app one process-wide entry point to the cache tables and local storages
 * that Database builds. The single DataManager reads the CacheManager and StorageManager from
 * Database when it is constructed. The companion's getters look a store up by its id and cast it
 * to its concrete type. Database.init must run first, because it sets the Database instance and
 * then calls initialize. Any getter called earlier fails on the non-null assertion in agent().
 */
package app.database

import app.binding.lookup.CacheManager
import app.binding.lookup.CacheMarker
import app.cache.storage.BookmarkStorage
import app.cache.storage.CartStorage
import app.cache.storage.StorageManager
import app.cache.storage.LocalTagTable
import app.cache.tables.CompanyCache
import app.cache.tables.HomepageCache
import app.cache.tables.POICache
import app.cache.tables.PPOICache
import app.cache.tables.TagCache
import app.cache.tables.TrendCache
import app.datalayer.storage.Storage
import app.datalayer.DataLayer
import app.datalayer.cached.CachedCategoryData
import io.reactivex.Completable

/**
 * There is one instance per process, and only initialize creates it; the bookmark methods reach
 * their storage through the companion.
 */
class DataManager private constructor() {
    /**
     * This runs during construction, so Database's instance must already be set; Database.init
     * assigns it just before calling initialize.
     */
    private val cacheManager: CacheManager = Database.getCacheManager()
    private val storageManager: StorageManager = Database.getStorageManager()

    /** Whether the furniture [furnitureId] is bookmarked (blocking). */
    fun isBookmarked(furnitureId: Long): Boolean = getBookmarkStorage().isInBookmarks(furnitureId)

    /**
     * Both bookmark mutators return the storage's Completable unchanged, so completion and errors
     * reach the caller.
     */
    fun addBookmarks(furnitureIds: List<Long>): Completable = getBookmarkStorage().add(furnitureIds)

    fun removeBookmarks(furnitureIds: List<Long>): Completable = getBookmarkStorage().remove(furnitureIds)

    companion object {
        private var instance: DataManager? = null

        // This throws NullPointerException until initialize has run, and every companion getter
        // that touches the managers goes through it.
        private fun agent() = instance!!

        // The cast assumes the store under BOOKMARKS is a BookmarkStorage; any other type fails
        // with ClassCastException.
        fun getBookmarkStorage(): BookmarkStorage = agent().storageManager.storageFor(
                StorageManager.StorageType.BOOKMARKS
        ) as BookmarkStorage
        // getCache, getCacheMarker and cacheManager all return the same CacheManager object; the
        // first two type it as CacheMarker.
        fun getCache(): CacheMarker = agent().cacheManager
        fun getCacheMarker(): CacheMarker = getCache()
        fun cacheManager(): CacheManager = agent().cacheManager
        @JvmStatic
        fun instance(): DataManager = agent()
        @JvmStatic
        fun getInstance(): DataManager = agent()
        /** The categories of the catalog cache. */
        fun categories(): CachedCategoryData = DataLayer.instance.categoryData()
        // This returns the StorageManager itself, typed as the member-less Storage.
        fun storage(): Storage = agent().storageManager
        fun cart(): CartStorage = getCartStorage()
        fun companies(): CompanyCache = getCompanyCache()
        fun companyCache(): CompanyCache = getCompanyCache()
        fun homepageCache(): HomepageCache = getHomepageCache()
        // This TAGS is a StorageManager type and is separate from the TagCache that getTagCache
        // finds under CacheManager.CacheId.TAGS.
        fun getTagStorage(): LocalTagTable = agent().storageManager.storageFor(
                StorageManager.StorageType.TAGS) as LocalTagTable
        fun getPoiCache(): POICache = agent().cacheManager.cacheFor(
                CacheManager.CacheId.POIS) as POICache
        fun getCompanyCache(): CompanyCache = agent().cacheManager.cacheFor(
                CacheManager.CacheId.COMPANIES) as CompanyCache
        fun getTagCache(): TagCache = agent().cacheManager.cacheFor(
                CacheManager.CacheId.TAGS) as TagCache
        fun getTrendCache(): TrendCache = agent().cacheManager.cacheFor(
                CacheManager.CacheId.TRENDS) as TrendCache
        fun getHomepageCache(): HomepageCache = agent().cacheManager.cacheFor(
                CacheManager.CacheId.HOMEPAGES) as HomepageCache
        fun getCartStorage(): CartStorage = agent().storageManager.storageFor(
                StorageManager.StorageType.CART) as CartStorage
        /**
         * Status of the catalog cache, read anew on each call.
         */
        fun cachedDataStatus(): CachedDataStatus = CachedDataStatus(agent().cacheManager)

        // This is the same POICache that getPoiCache returns.
        fun poiRepository(): POICache = getPoiCache()

        fun getPpoiCache(): PPOICache = agent().cacheManager.cacheFor(
                CacheManager.CacheId.PPOIS) as PPOICache

        // A second call keeps the first instance. The null check is not synchronized, and
        // Database.init is the only shown caller.
        fun initialize() {
            if (instance == null) {
                instance = DataManager()
            }
        }
    }
}
