/*
 * Test helper that gives a test the app's data layer and a filled catalog cache. run attaches
 * DataLayer over the app's CacheManager and StorageManager, loads catalogs only when no default
 * catalog is found, and then runs the block. In a finally, it empties the catalog cache only if it
 * loaded it, so a cache that another test filled is left alone. download fetches a diff from the
 * server of ServerStandInLauncher and writes its rows in one transaction.
 */
package app.database

import api.connexion.APIConnexion
import app.api.plan.ApiCacheDownloader
import app.binding.lookup.CacheManager
import app.cache.tables._BaseCache
import app.database.sql.ValueMap
import app.datalayer.DataLayer
import app.datalayer2.DataProviders
import app.datalayer2.DatabaseProvider
import app.datalayer2.ScopedTransactionRunner
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import org.robolectric.RuntimeEnvironment

/**
 * For tests in the shared JVM: the data layer over the app's databases, as the SDK attaches it (an
 * earlier test may have attached its own), with the catalogs in the catalog cache as after the
 * splash's download. Catalogs it loads itself are emptied again afterwards, so the shared cache is
 * left as it was found.
 */
object CatalogsInCache {
    fun <T> run(block: () -> T): T {
        attachDataLayer()
        val cache = Database.getCacheManager().cacheFor(CacheManager.CacheId.CATALOGS) as _BaseCache
        // This check is made before loading, and its result also decides the cleanup, so both stay
        // in step.
        val load = DataLayer.instance.catalogs().defaultCatalog(false) == null
        if (load) loadCatalogs(cache)
        try {
            return block()
        } finally {
            if (load) cache.emptyCache(false)
        }
    }

    /** The data layer over the app's databases (the application's start opened them). */
    fun attachDataLayer() {
        // The call is made only for its effect: the application, and with it the databases, exist
        // before Database is asked for its managers.
        RuntimeEnvironment.getApplication()
        DataLayer.attach(object : DataProviders {
            override fun transactionRunner(): ScopedTransactionRunner = Database.getCacheManager()
            override fun databaseProvider(): DatabaseProvider = Database.getStorageManager()
        }, ApiCacheDownloader.instance())
    }

    /** The catalogs endpoint, from the server stand-in into the catalog cache. */
    private fun loadCatalogs(cache: _BaseCache) = download(cache, "catalogs/diff.json")

    /** The items of [diffUrl], from the server stand-in into [cache]'s tables in the catalog cache. */
    fun download(cache: _BaseCache, diffUrl: String) {
        val server = ServerStandInLauncher.start()
        try {
            APIConnexion.init(RuntimeEnvironment.getApplication())
            val cacheManager = Database.getCacheManager()
            val call = ApiCall(ApiType.TALREREL, ApiCallMode.GET, diffUrl, null, null, null)
            // The diff answers with lists of items, which are flattened, and each item is wrapped
            // in a normalizing ValueMap before the cache turns it into rows.
            val fetched = APIConnexion.getApi(APIConnexion.APIMode.DIRECT)
                .flatMapPublisher { it.diff(diffUrl, 0L, "test") }
                .flatMapIterable { it }
                .map { ValueMap(it, true) }
            val rows = cache.add(call, fetched).toList().blockingGet()
            // All rows are collected first with blockingGet, then inserted in a single
            // transaction, so a failing insert leaves no part of the download behind.
            cacheManager.executeInTransaction { cacheManager.database().insert(rows) }
        } finally {
            server.stop()
        }
    }
}
