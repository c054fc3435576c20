/*
 * Checks that CategoryCache.updateContentFlags sets has_captures on a category that a capture link
 * ties to a row of server_captures. The categories are first downloaded from a diff file. A
 * capture 952 and its link to category 11 are then inserted directly in one transaction. The flag
 * is read back through the cached category data. The added rows are deleted and the categories
 * emptied in finally, so later tests start from the same cache.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.CatalogsInCache
import app.database.Database
import app.database.sql.SQLBuilder
import app.database.sql.TypedValues
import app.datalayer.DataLayer
import app.datalayer.cached.CachedCategoryData
import com.talrerel.osmose.core.model.ModelFixture
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job: the content flags of the categories, worked out when a sync is post-processed.
 */
@RunWith(RobolectricTestRunner::class)
class CategoryCacheTest {

    /** The catalogs' and categories' mappers read the model's texts. */
    @Before
    fun installModel() {
        ModelFixture.install()
    }

    @Test
    fun aCategoryLinkedToAServerCaptureIsMarkedAsHoldingCaptures() = CatalogsInCache.run {
        // The plain category rows are stored with both content flags false, so a true flag can
        // only come from updateContentFlags.
        val categories = Database.getCacheManager().cacheFor(CacheManager.CacheId.CATEGORIES) as CategoryCache
        CatalogsInCache.download(categories, "categories/diff.json")
        val cacheManager = DataLayer.instance.cacheManager()
        val database = cacheManager.database()
        cacheManager.executeInTransaction {
            // The update's EXISTS joins each link to server_captures, so a link with no capture
            // row here would leave has_captures false.
            database.insert("server_captures", TypedValues().apply { putLong("_id", 952); putString("name", "Loft"); putLong("catalog_id", 1); putLong("position", 1) })
            database.insert("category_capture_links", TypedValues().apply { putLong("category_id", 11); putLong("capture_id", 952) })
        }
        try {
            categories.updateContentFlags()
            // The !! expects category 11 to be present after the diff download.
            assertTrue((DataLayer.instance.dataFor(DataLayer.DataLayerType.CATEGORIES) as CachedCategoryData).getCategory(11)!!.hasCaptures())
        } finally {
            cacheManager.executeInTransaction {
                database.delete("category_capture_links", SQLBuilder.equalsLong("category_capture_links", "capture_id", 952))
                database.delete("server_captures", SQLBuilder.equalsLong("server_captures", "_id", 952))
            }
            categories.emptyCache(false)
        }
    }
}
