package app.download

import app.datalayer.DataLayer
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.ServerStandInLauncher
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL

/**
 * Job: the catalog's media files. After the catalog download, the start downloads each document
 * of the cache from the server into filesDir/serverdata and marks it downloaded.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class MediaDownloadFromStartTest {

    @Test
    fun theStartDownloadsEachDocumentIntoServerData() {
        val server = ServerStandInLauncher.start()
        try {
            val driver = AppStartDriver(File("target/screenshots/media-download"))
            driver.run(120_000L, 1_000L) { it.javaClass.name == HOME }
            assertEquals(emptyList<Throwable>(), driver.errors)

            val serverData = File(RuntimeEnvironment.getApplication().filesDir, "serverdata")
            val documents = DataLayer.instance.documents()
            val model = documents.documentsOf("Furniture", 101).single { it.fileType() == "model" }
            assertTrue(model.isDownloaded)
            assertEquals(1, server.requests().count { it == "GET media/furniture101/sofa.g3dj" })
            // The model goes into the folder of its furniture, under the name of its URL.
            val file = File(serverData, "Furniture101/sofa.g3dj")
            assertArrayEquals(URL(server.baseUrl() + "media/furniture101/sofa.g3dj").readBytes(), file.readBytes())
            assertTrue(documents.documentsOf("Shade", 301).single().isDownloaded)
        } finally {
            server.stop()
        }
    }

    companion object {
        private const val HOME = "app.activities.base.HomeActivity"
    }
}
