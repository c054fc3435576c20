/*
 * Writes a Project with ProjectExporter to a temporary .proj file and reads it back with
 * ControllerUtils.readProject inside CatalogsInCache.run. The read reports through two consumers,
 * one for the project and one for the error, so the test polls until one of them has been called.
 */
package app.cache

import android.os.Looper
import app.database.CatalogsInCache
import app.export.json.ProjectExporter
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Job: a project file (.proj) exported as the project saver writes it is read back by the project
 * import that the file picker starts.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectImportTest {

    @Test
    fun exportedProjectFileIsImportedBack() = CatalogsInCache.run {
        val project = Project()
        project.setId(42)
        project.setName("Guest room")
        val file = File.createTempFile("guest-room", ".proj")
        // Written in the same format the importer must parse.
        file.writeText(ProjectExporter.toJson(project, true))

        var imported: Project? = null
        var error: Throwable? = null
        // A fresh SubscriptionRegistry holds the read's subscription.
        ControllerUtils.readProject(SubscriptionRegistry(), file, Consumer { imported = it }, Consumer { error = it })
        // Polls for up to 10 seconds, advancing the main looper in 50 ms steps with short sleeps
        // in between, until one consumer has been called.
        val end = System.currentTimeMillis() + 10_000
        while (imported == null && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }

        // If the deadline passes with neither consumer called, the !! below throws instead of this
        // assertion failing.
        assertNull(error)
        assertEquals("Guest room", imported!!.name())
    }
}
