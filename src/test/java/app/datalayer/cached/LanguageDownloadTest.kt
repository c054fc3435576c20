package app.datalayer.cached

import api.connexion.APIConnexion
import app.binding.lookup.CacheManager
import app.cache.storage.StorageManager
import app.cache.tables.CatalogLangLinkCache
import app.cache.tables.LanguageCache
import app.cache.tables._BaseCache
import app.database.sql.ValueMap
import app.database2.SqlDatabase
import app.datalayer.DataLayer
import app.datalayer2.DataProviders
import app.datalayer2.DatabaseProvider
import app.datalayer2.ScopedTransactionRunner
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The languages of a catalog: langs and catalog_lang_links served by the server stand-in go into
 * catalog_cache.db, and the data layer lists each catalog's languages with their fallback.
 */
@RunWith(RobolectricTestRunner::class)
class LanguageDownloadTest {

    @Test
    fun catalogLanguagesAreReadBackWithTheirFallback() {
        val server = ServerStandInLauncher.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            APIConnexion.init(app)
            val cacheManager = CacheManager()
            val langs = LanguageCache(cacheManager, DataLayer.DataLayerType.LANGUAGES)
            val links = CatalogLangLinkCache(cacheManager, DataLayer.DataLayerType.LANGUAGES)
            cacheManager.register(CacheManager.CacheId.LANGS, langs)
            cacheManager.register(CacheManager.CacheId.CATALOG_LANG_LINKS, links)
            SqlDatabase(app, cacheManager, "catalog_cache.db", 127, false)
            download(cacheManager, langs, "langs/diff.json")
            download(cacheManager, links, "catalog_lang_links/diff.json")

            val storage = StorageManager()
            val dataLayer = DataLayer(object : DataProviders {
                override fun transactionRunner(): ScopedTransactionRunner = cacheManager
                override fun databaseProvider(): DatabaseProvider = storage
            }, null)
            val languages = (dataLayer.dataFor(DataLayer.DataLayerType.LANGUAGES) as LanguageData)
                .findAvailableLanguages(1L)
            assertEquals(listOf("en", "fr"), languages.map { it.mainLanguage })
            assertNull(languages[0].fallbackLanguageId)
            assertEquals(1L, languages[1].fallbackLanguageId)
            assertEquals(listOf("en"),
                (dataLayer.dataFor(DataLayer.DataLayerType.LANGUAGES) as LanguageData)
                    .findAvailableLanguages(2L).map { it.mainLanguage })
        } finally {
            server.stop()
        }
    }

    private fun download(cacheManager: CacheManager, cache: _BaseCache, diffUrl: String) {
        val call = ApiCall(ApiType.TALREREL, ApiCallMode.GET, diffUrl, null, null, null)
        val fetched = APIConnexion.getApi(APIConnexion.APIMode.DIRECT)
            .flatMapPublisher { it.diff(diffUrl, 0L, "test") }
            .flatMapIterable { it }
            .map { ValueMap(it, true) }
        val rows = cache.add(call, fetched).toList().blockingGet()
        cacheManager.executeInTransaction { cacheManager.database().insert(rows) }
    }
}
