/*
 * Drives catalog sync through ApiCacheDownloader.downloadEndpoint with canned answers. Model is
 * first set up with a controller in HOME_BY_ME mode, and the downloader singleton is cleared so
 * that planFor builds a plan for that mode. The categories plan runs first, families then
 * translations. Every call of the furniture plan follows, and only the HBM_FURNITURES calls get a
 * search answer. The test then checks the translated category of the new furniture, its joined
 * structure document and the category count after a second sync. finally puts back the singleton,
 * the model fixture and the data layer, and empties what the test wrote.
 */
package app.sync.catalog

import app.api.plan.ApiCacheDownloader
import app.binding.lookup.CacheManager
import app.cache.tables._BaseCache
import app.database.CatalogsInCache
import app.database.sql.DBResult.DataType
import app.database.sql.SQLBuilder
import app.database.sql.ValueMap
import app.datalayer.DataLayer
import com.google.gson.Gson
import com.talrerel.osmose.core.model.ModelFixture
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Date
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Catalog sync in the HomeByMe api mode, as the cache service downloads each call of the
 * categories and furniture plans that the downloader makes for the app's api mode: the families
 * become categories named in the catalog's language, each category with furniture hands a search
 * on to the furniture plan, and the search results become furniture of that category with their
 * structure and model. The answers are given here: no setting names the files of the families, and
 * the searches go to HomeByMe itself.
 */
@RunWith(RobolectricTestRunner::class)
class HomeByMeSyncTest {

    @Test
    fun familiesAndSearchResultsBecomeCategoriesAndFurniture() {
        // The app's controller names the HomeByMe mode; the downloader plans for it when it is made
        Model.init(ModelFixture.TestModelApp(), ModelFixture.NoFiles(),
            object : Model.Controller by ModelFixture.TestController() { override fun getApiMode() = ApiMode.HOME_BY_ME })
        // instance is a private static field, so it is read and written with a null receiver.
        val downloader = ApiCacheDownloader::class.java.getDeclaredField("instance").apply { isAccessible = true }
        // Kept so that the app's downloader can be put back in finally.
        val appDownloader = downloader.get(null)
        downloader.set(null, null)
        try {
            CatalogsInCache.run {
                syncCategories()
                val furniture = ApiCacheDownloader.planFor(APIEndpoint.FURNITURES)
                // Every call of every api type of the plan, in the plan's order.
                val calls = furniture.apiTypes.flatMap { furniture.callsFor(it) }
                // The first call opens the endpoint's download and the last one closes it; calls
                // of other types get no answer at all.
                calls.forEachIndexed { i, call ->
                    download(APIEndpoint.FURNITURES, call, if (call.type != ApiType.HBM_FURNITURES) null else
                        """{"results": [{"id": 7001, "reference": "HBM-1", "name_object": "Armchair", "bm3UUID": "u-1"}]}""", i == 0, i == calls.lastIndex)
                }

                // 7001 is the id in the search answer; the name comes from the translation Sofas →
                // Canapés in syncCategories. !! throws if the furniture got no category.
                assertEquals("Canapés", DataLayer.furnitures().categoryOf(7001L)!!.name)
                val database = DataLayer.instance.cacheManager().database()
                // The furniture is joined to the document of its structure; use closes the result
                // even if reading fails.
                val furnitureRow = database.query(
                    "SELECT furnitures.name, documents.url FROM furnitures JOIN documents ON documents.fileable_id = furnitures.structure_id" +
                        " AND documents.fileable_type = 'structure' WHERE furnitures.reference = 'HBM-1'", DataType.STRING, DataType.STRING
                ).use { listOf(it.moveToNext(), it.asStringOrNull(0), it.asStringOrNull(1)) }
                // The expected address holds the answer's bm3UUID, u-1.
                assertEquals(listOf(true, "Armchair", "https://geometries.example/data/geometries/u-1/BM3/Lod_1_std.BM3"), furnitureRow)
                // The next sync's categories are those of its families only (top, family, category)
                syncCategories()
                // A second sync replaces the categories rather than adding to them, so the count
                // stays at 3 instead of doubling.
                assertEquals(3L, database.query("SELECT COUNT(*) FROM categories", DataType.LONG).use { it.moveToNext(); it.asLongOrZero(0) })
            }
        } finally {
            // Restored even when a check fails, so later tests get the app's downloader back.
            downloader.set(null, appDownloader)
            ModelFixture.install()
            CatalogsInCache.attachDataLayer()
            val cacheManager = DataLayer.instance.cacheManager()
            // One transaction empties the three caches the sync filled and deletes the documents
            // with internal_type hbm.
            cacheManager.executeInTransaction {
                for (id in listOf(CacheManager.CacheId.CATEGORIES, CacheManager.CacheId.FURNITURES, CacheManager.CacheId.STRUCTURES)) {
                    (cacheManager.cacheFor(id) as _BaseCache).emptyCache(false)
                }
                cacheManager.database().delete("documents", SQLBuilder.equalsValue("documents", "internal_type", "hbm"))
            }
        }
    }

    /** The calls of the categories plan: the families, then their translations. */
    private fun syncCategories() {
        // Destructuring takes the plan's first two api types and throws if it has fewer.
        val (families, translations) = ApiCacheDownloader.planFor(APIEndpoint.CATEGORIES).apiTypes
        // Families open the endpoint's download (isFirst) and translations close it (isLast), so
        // both count as one sync.
        download(APIEndpoint.CATEGORIES, call(families),
            """{"families": [{"familyName": "Seats", "tag": "10", "categories": [{"categoryName": "Sofas", "tag": "20"}]}]}""", true, false)
        download(APIEndpoint.CATEGORIES, call(translations), """{"catalog": {"category": {"Sofas": "Canapés"}}}""", false, true)
    }

    /**
     * Only the type is given; every other field is null.
     */
    private fun call(type: ApiType) = ApiCall(type, ApiCallMode.FAKE, null, null, null, null)

    /** One call of [endpoint]'s plan with the answer [json] (none for a call without request). */
    private fun download(endpoint: APIEndpoint, call: ApiCall, json: String?, isFirst: Boolean, isLast: Boolean) {
        // Gson reads an untyped Map with every JSON number as a Double, so 7001 arrives as 7001.0;
        // a null json gives an empty Flowable, that is, a call with no rows.
        val answer = if (json == null) Flowable.empty() else Flowable.just(ValueMap(Gson().fromJson(json, Map::class.java) as Map<String, Any>, true))
        // One date is supplied, and blockingGet waits until the call's download completes.
        ApiCacheDownloader.downloadEndpoint(endpoint, call, answer, Flowable.just(Date()), false, isFirst, isLast).blockingGet()
    }
}
