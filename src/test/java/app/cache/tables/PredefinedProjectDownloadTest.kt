package app.cache.tables

import api.connexion.APIConnexion
import app.binding.lookup.CacheManager
import app.cache.storage.StorageManager
import app.database.sql.ValueMap
import app.database2.SqlDatabase
import app.datalayer.DataLayer
import app.datalayer2.DataProviders
import app.datalayer2.DatabaseProvider
import app.datalayer2.ScopedTransactionRunner
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.core.datalayer.providers.cache.PredefinedProjectProvider
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * One endpoint of the catalog download: the rows served by the server stand-in go through the
 * cache's mapper into catalog_cache.db, and the data layer reads them back.
 */
@RunWith(RobolectricTestRunner::class)
class PredefinedProjectDownloadTest {

    @Test
    fun downloadedPredefinedProjectsAreReadBackThroughTheDataLayer() {
        val server = ServerStandInLauncher.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            // APIConnexion is set up with the application before getApi is used.
            APIConnexion.init(app)
            val cacheManager = CacheManager()
            val cache = PredefinedProjectCache(cacheManager, DataLayer.DataLayerType.PREDEFINED_PROJECTS)
            cacheManager.register(CacheManager.CacheId.PREDEFINED_PROJECT, cache)
            // Opening the database creates the tables of the registered caches.
            SqlDatabase(app, cacheManager, "catalog_cache.db", 127, false)

            // The diff url of the PREDEFINED_PROJECT endpoint; timestamp 0 asks for every row.
            val diffUrl = "predefined_projects/diff.json"
            val call = ApiCall(ApiType.TALREREL, ApiCallMode.GET, diffUrl, null, null, null)
            // The diff answer is a list of rows, which is flattened so that each row becomes one
            // ValueMap.
            val fetched: Flowable<ValueMap> = APIConnexion.getApi(APIConnexion.APIMode.DIRECT)
                .flatMapPublisher { it.diff(diffUrl, 0L, "test") }
                .flatMapIterable { it }
                .map { ValueMap(it, true) }
            // Maps each fetched row; blockingGet collects them all before the insert.
            val rows = cache.add(call, fetched).toList().blockingGet()
            // The rows are inserted through the same manager the cache was registered with.
            cacheManager.executeInTransaction { cacheManager.database().insert(rows) }

            val storage = StorageManager()
            // The data layer uses the same CacheManager as its transaction runner, so it reads the
            // rows inserted above.
            val dataLayer = DataLayer(object : DataProviders {
                override fun transactionRunner(): ScopedTransactionRunner = cacheManager
                override fun databaseProvider(): DatabaseProvider = storage
            }, null)
            val provider = dataLayer.cacheManager()
                .cacheFor(CacheManager.CacheId.PREDEFINED_PROJECT) as PredefinedProjectProvider
            // use closes the result even when an assertion fails; id 32 must give exactly one row.
            provider.resultsFor(32L).use { result ->
                assertTrue(result.moveToNext())
                assertEquals(32L, result.getLong(0))
                assertEquals("KITCHEN-U", result.getString(1))
                assertFalse(result.moveToNext())
            }
            // An id with no row gives an empty result, not an error.
            provider.resultsFor(99L).use { assertFalse(it.moveToNext()) }
        } finally {
            server.stop()
        }
    }
}
