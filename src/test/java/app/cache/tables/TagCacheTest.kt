/*
 * Checks that TagCache.tagsOfShade returns only tags linked with taggable_type "shade". Tag 971 is
 * linked to shade 975, and tag 972 to a project with the same taggable id 975; only "Oak" may come
 * back. The rows are written directly in one transaction and removed in finally by taggable id and
 * by tag ids, leaving the shared cache as it was.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.CatalogsInCache
import app.database.Database
import app.database.sql.SQLBuilder
import app.database.sql.TypedValues
import com.talrerel.osmose.core.model.ModelFixture
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job: the tags of the catalog cache, read for a shade through the shade links of tag_links.
 */
@RunWith(RobolectricTestRunner::class)
class TagCacheTest {

    /** The catalogs' mapper reads the model's texts. */
    @Before
    fun installModel() {
        ModelFixture.install()
    }

    @Test
    fun aShadesTagsLeaveOutTagsOfAProjectWithTheSameId() = CatalogsInCache.run {
        val cacheManager = Database.getCacheManager()
        val database = cacheManager.database()
        cacheManager.executeInTransaction {
            database.insert("tags", TypedValues().apply { putLong("_id", 971); putString("name", "Oak"); putLong("catalog_id", 1); putLong("position", 1) })
            database.insert("tags", TypedValues().apply { putLong("_id", 972); putString("name", "Kitchen"); putLong("catalog_id", 1); putLong("position", 2) })
            database.insert("tag_links", TypedValues().apply { putLong("tag_id", 971); putLong("taggable_id", 975); putString("taggable_type", "shade") })
            // Same taggable_id as the shade link, so only taggable_type tells them apart; a query
            // matching on the id alone would return both names.
            database.insert("tag_links", TypedValues().apply { putLong("tag_id", 972); putLong("taggable_id", 975); putString("taggable_type", "project") })
        }
        try {
            val tags = (cacheManager.cacheFor(CacheManager.CacheId.TAGS) as TagCache).tagsOfShade(975)
            assertEquals(listOf("Oak"), tags.map { it.name })
        } finally {
            cacheManager.executeInTransaction {
                database.delete("tag_links", SQLBuilder.equalsLong("tag_links", "taggable_id", 975))
                // Both test tags go in one delete, through an IN clause over their ids.
                database.delete("tags", SQLBuilder.inClause("tags", "_id", listOf(971L, 972L)))
            }
        }
    }
}
