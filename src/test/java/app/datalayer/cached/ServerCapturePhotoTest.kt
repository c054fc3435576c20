/*
 * Checks that a category's server captures come with their photo document. It loads the categories
 * dump and inserts three rows: capture 951, a link tying it to category 11, and document 9951
 * owned by that capture. It then reads category 11's captures and compares the photo's database
 * id. The finally block removes the three rows and empties the categories cache, so the shared
 * cache database is left as found.
 */
package app.datalayer.cached

import app.binding.lookup.CacheManager
import app.cache.tables._BaseCache
import app.database.CatalogsInCache
import app.database.Database
import app.database.sql.SQLBuilder
import app.database.sql.TypedValues
import app.datalayer.DataLayer
import com.talrerel.osmose.core.model.ModelFixture
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A category lists the server captures (room photos) linked to it beside its furniture: each is
 * read from the catalog cache with the photo of its documents.
 */
@RunWith(RobolectricTestRunner::class)
class ServerCapturePhotoTest {

    /** The catalogs' and categories' mappers read the model's texts. */
    @Before
    fun installModel() {
        // Installed before each test, since the category lookup below goes through those mappers.
        ModelFixture.install()
    }

    @Test
    fun aCategorysServerCapturesComeWithTheirPhoto() = CatalogsInCache.run {
        val categories = Database.getCacheManager().cacheFor(CacheManager.CacheId.CATEGORIES) as _BaseCache
        CatalogsInCache.download(categories, "categories/diff.json")
        val cacheManager = DataLayer.instance.cacheManager()
        val database = cacheManager.database()
        cacheManager.executeInTransaction {
            database.insert("server_captures", TypedValues().apply { putLong("_id", 951); putString("name", "Loft"); putLong("catalog_id", 1); putLong("position", 1) })
            // Category 11 must come from the categories dump, because getCategory(11) is
            // dereferenced with !! below.
            database.insert("category_capture_links", TypedValues().apply { putLong("category_id", 11); putLong("capture_id", 951) })
            database.insert("documents", TypedValues().apply {
                // The photo is tied to the capture only through fileable_id 951 with fileable_type
                // capture; the capture row itself names no document.
                putLong("_id", 9951); putLong("internal_id", 9951); putString("url", "http://127.0.0.1/loft.jpg"); putString("file_type", "photo")
                putLong("fileable_id", 951); putString("fileable_type", "capture"); putBoolean("downloaded", true); putBoolean("ignored", false)
            })
        }
        try {
            val category = (DataLayer.instance.dataFor(DataLayer.DataLayerType.CATEGORIES) as CachedCategoryData).getCategory(11)!!
            // blockingFirst takes the first capture emitted for the category and throws if the
            // stream completes empty.
            val capture = DataLayer.instance.serverCaptureData().serverCapturesOfCategory(category).blockingFirst()
            assertEquals(9951L, capture.photo().get().asDocument().dbId())
        } finally {
            cacheManager.executeInTransaction {
                database.delete("documents", SQLBuilder.equalsLong("documents", "_id", 9951))
                database.delete("category_capture_links", SQLBuilder.equalsLong("category_capture_links", "capture_id", 951))
                database.delete("server_captures", SQLBuilder.equalsLong("server_captures", "_id", 951))
            }
            categories.emptyCache(false)
        }
    }
}
