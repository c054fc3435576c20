package app.cache.tables

import api.connexion.APIConnexion
import app.binding.lookup.CacheManager
import app.cache.storage.StorageManager
import app.database.sql.DBResult
import app.database.sql.ValueMap
import app.database2.SqlDatabase
import app.datalayer.ApiClient
import app.datalayer.DataLayer
import app.datalayer.cached.VersionSettings
import app.datalayer2.DataProviders
import app.datalayer2.DatabaseProvider
import app.datalayer2.ScopedTransactionRunner
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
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
 * The version step of the catalog download: the server's version object goes into the version
 * table, the data layer's version settings read it back, and a later answer can only turn flags
 * on.
 */
@RunWith(RobolectricTestRunner::class)
class VersionDownloadTest {

    @Test
    fun versionIsStoredReadBackAndLaterAnswersOnlyTurnFlagsOn() {
        val server = ServerStandInLauncher.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            APIConnexion.init(app)
            val cacheManager = CacheManager()
            val cache = VersionCache(cacheManager, DataLayer.DataLayerType.VERSION)
            cacheManager.register(CacheManager.CacheId.VERSION, cache)
            // Built after the cache is registered, so the version table exists.
            SqlDatabase(app, cacheManager, "catalog_cache.db", 127, false)
            val storage = StorageManager()
            DataLayer.attach(object : DataProviders {
                override fun transactionRunner(): ScopedTransactionRunner = cacheManager
                override fun databaseProvider(): DatabaseProvider = storage
            }, object : ApiClient {
                override fun onApiDataReceived(apiEndpoint: APIEndpoint, call: ApiCall, isLast: Boolean) {}
            })

            // The direct url of the VERSION endpoint.
            val url = "version/current.json"
            val call = ApiCall(ApiType.TALREREL, ApiCallMode.GET, url, null, null, null)
            // The version endpoint returns one object, mapped into a single ValueMap.
            val served: Flowable<ValueMap> = APIConnexion.getApi(APIConnexion.APIMode.DIRECT)
                .flatMapPublisher { it.version(url, false, "test") }
                .map { ValueMap(it, true) }
            // callApi maps the served object into rows, which the test then inserts itself.
            val rows = cache.callApi(call, served).toList().blockingGet()
            cacheManager.executeInTransaction { cacheManager.database().insert(rows) }

            val settings = DataLayer.instance.dataFor(DataLayer.DataLayerType.VERSION) as VersionSettings
            val stored = settings.loadVersion().get()
            assertTrue(stored.displayProjects)
            assertTrue(stored.enableUserCaptures)
            // The first answer leaves display_poic off, so the later answer has a flag to turn on.
            assertFalse(stored.displayPoic)

            // A later answer turning "projects" off and "display_poic" on updates the one row.
            val later = ValueMap(mapOf("version" to 6, "projects" to false, "display_poic" to true), true)
            // The later answer goes through callApi with no insert by the test.
            val laterRows = cache.callApi(call, Flowable.just(later)).toList().blockingGet()
            // The returned row has no content values, and the settings below show the change
            // already stored in the existing row.
            assertTrue(laterRows.single().contentValuesList.isEmpty())
            val updated = settings.loadVersion().get()
            // projects is sent as false yet stays true, because a later answer cannot turn a flag
            // off.
            assertTrue(updated.displayProjects)
            assertTrue(updated.displayPoic)
            // After both answers the version table holds exactly one row.
            cacheManager.database().query("SELECT COUNT(*) FROM version", DBResult.DataType.LONG).use {
                it.moveToNext()
                assertEquals(1L, it.getLong(0))
            }
        } finally {
            server.stop()
        }
    }
}
