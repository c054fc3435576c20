/*
 * Loads the langs and catalog_lang_links diff dumps into their caches, then asks the language data
 * for the languages of catalogs 1 and 2. Catalog 1 is expected to offer en with no fallback and fr
 * falling back to language id 1. Catalog 2 offers only en. The finally block empties both caches,
 * so later tests start without these rows.
 */
package app.datalayer.cached

import app.binding.lookup.CacheManager
import app.cache.tables._BaseCache
import app.database.CatalogsInCache
import app.database.Database
import app.datalayer.DataLayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The languages of a catalog: langs and catalog_lang_links served by the server stand-in go into
 * catalog_cache.db, and the data layer lists each catalog's languages with their fallback.
 */
@RunWith(RobolectricTestRunner::class)
class LanguageDownloadTest {

    @Test
    fun catalogLanguagesAreReadBackWithTheirFallback() {
        CatalogsInCache.attachDataLayer()
        val langs = Database.getCacheManager().cacheFor(CacheManager.CacheId.LANGS) as _BaseCache
        val links = Database.getCacheManager().cacheFor(CacheManager.CacheId.CATALOG_LANG_LINKS) as _BaseCache
        CatalogsInCache.download(langs, "langs/diff.json")
        CatalogsInCache.download(links, "catalog_lang_links/diff.json")
        try {
            val languageData = DataLayer.instance.dataFor(DataLayer.DataLayerType.LANGUAGES) as LanguageData
            val languages = languageData.findAvailableLanguages(1L)
            assertEquals(listOf("en", "fr"), languages.map { it.mainLanguage })
            // Index 0 is en and index 1 is fr, by the order the list assertion above fixed.
            assertNull(languages[0].fallbackLanguageId)
            assertEquals(1L, languages[1].fallbackLanguageId)
            assertEquals(listOf("en"), languageData.findAvailableLanguages(2L).map { it.mainLanguage })
        } finally {
            langs.emptyCache(false)
            links.emptyCache(false)
        }
    }
}
