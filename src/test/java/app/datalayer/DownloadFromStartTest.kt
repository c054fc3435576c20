/*
 * Runs the app from its start to the home screen against the server of ServerStandInLauncher, then
 * checks what the start left behind. That means the downloaded media files, the post-processed
 * search table and category flags, and the catalog as the data layer reads it. For every test,
 * startToHome does the start, the error check and the server's stop, and hands the running server
 * to the test's checks.
 */
package app.datalayer

import app.database.sql.DBResult
import app.datalayer.cached.FurnitureCache
import com.google.common.base.Optional
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.objects.server.Furniture
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.CatalogServer
import java.io.File
import java.net.URL

/**
 * What the start leaves of the catalog: from the launcher, the splash downloads the catalog of the
 * server stand-in into the cache, post-processes it and downloads its media files; home then reads
 * it through the data layer.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class DownloadFromStartTest {

    private fun startToHome(name: String, check: (CatalogServer) -> Unit) {
        val server = ServerStandInLauncher.start()
        try {
            val driver = AppStartDriver(File("target/screenshots/$name"))
            // Waits until the current activity is home, and the asserts below then fail if the
            // start logged errors or ended elsewhere.
            driver.run(120_000L, 1_000L) { it.javaClass.name == HOME }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertEquals(HOME, driver.current!!.javaClass.name)
            // The check runs while the server is still up, so it can fetch a file from it to
            // compare.
            check(server)
        } finally {
            server.stop()
        }
    }

    /** Job: each document of the cache is downloaded into filesDir/serverdata and marked downloaded. */
    @Test
    fun mediaFilesAreDownloadedIntoServerData() = startToHome("media-download") { server ->
        val documents = DataLayer.instance.documents()
        // single fails unless exactly one document of furniture 101 is a model file.
        val model = documents.documentsOf("furniture", 101).single { it.fileType() == "model" }
        assertTrue(model.isDownloaded)
        assertTrue(documents.documentsOf("shade", 301).single().isDownloaded)
        // The model goes into the folder of its furniture, under the name of its URL (the app's
        // files folder is the one of the JVM's first start).
        val serverData = File(Model.files().directoryFor(DirectoryType.CACHE))
        assertEquals("serverdata", serverData.name)
        val file = File(serverData, "furniture101/sofa.g3dj")
        // The stored file must match, byte for byte, what the server serves at the model's URL.
        assertArrayEquals(URL(server.baseUrl() + "media/furniture101/sofa.g3dj").readBytes(), file.readBytes())
    }

    /** Job: the post-processing fills the furniture search table and the categories' content flags. */
    @Test
    fun postProcessingBuildsSearchTableAndContentFlags() = startToHome("post-process") {
        val database = DataLayer.instance.cacheManager().database()
        val matches = ArrayList<Long>()
        // MATCH is the full-text query of the search table, and its rowid is the furniture id, so
        // only the sofa, 101, comes back.
        database.query("SELECT rowid FROM furnitures_search WHERE furnitures_search MATCH 'sofa'", DBResult.DataType.LONG).use {
            while (it.moveToNext()) matches.add(it.asLongOrZero(0))
        }
        assertEquals(listOf(101L), matches)
        val categories = DataLayer.instance.categoryData()
        // Category 11 is the root that lists the sofa in the read-back test.
        assertTrue(categories.getCategory(11)!!.hasFurnitures())
        // Tables holds only its child category, whose coffee table is linked to it.
        assertFalse(categories.getCategory(12)!!.hasFurnitures())
        assertTrue(categories.getCategory(13)!!.hasFurnitures())
    }

    /** Job: the data layer reads back what the download stored, along its different paths. */
    @Test
    fun dataLayerReadsBackTheDownloadedCatalog() = startToHome("read-back") {
        val dataLayer = DataLayer.instance
        val catalog = dataLayer.catalogs().getCatalogForId(1)
        assertEquals("Living room", catalog.getName())
        val roots = dataLayer.categoryData().listRootCategories(catalog).toList().blockingGet()
        // Only the two root categories come back, in this order, so roots[0] below is category 11.
        assertEquals(listOf(11L, 12L), roots.map { it.id() })
        val tables = roots.single { it.id() == 12L }
        assertEquals(listOf("Coffee tables"), dataLayer.categoryData().listChildCategories(tables).map { it.getName() }.toList().blockingGet())
        // The furniture a category lists, as the catalog asks: only furniture with a model file.
        val furnitures = dataLayer.furnitures()
        val sofas = furnitures.getFurnituresOfCategory(roots[0], Optional.absent<Furniture>(),
            FurnitureCache.DisplayableRule.ONLY_DISPLAYABLE, FurnitureCache.RoomRule.EXCLUDE_ROOMS).blockingGet()
        assertEquals(listOf("SOF-3"), sofas.map { it.reference() })
        // The wall cabinet (201) has no model file
        val cabinets = dataLayer.categoryData().getCategory(21)!!
        // ONLY_DISPLAYABLE leaves out the cabinet that ALL keeps, so having a model file decides
        // what the catalog lists.
        assertFalse(furnitures.getFurnituresOfCategory(cabinets, Optional.absent<Furniture>(),
            FurnitureCache.DisplayableRule.ONLY_DISPLAYABLE, FurnitureCache.RoomRule.EXCLUDE_ROOMS).blockingGet().any { it.id() == 201L })
        assertTrue(furnitures.getFurnituresOfCategory(cabinets, Optional.absent<Furniture>(),
            FurnitureCache.DisplayableRule.ALL, FurnitureCache.RoomRule.EXCLUDE_ROOMS).blockingGet().any { it.id() == 201L })
        // compareTo ignores scale, so 899 also matches a stored 899.00, which equals would not.
        assertEquals(0, java.math.BigDecimal("899").compareTo(sofas[0].sortingPrice()))
    }

    companion object {
        private const val HOME = "app.activities.base.HomeActivity"
    }
}
