/*
 * Exports a project with only an id and a name, then parses the JSON back with the app's parser.
 * It checks the export version and the id and name. It also checks the defaults written for what
 * the project lacks: an environment type of none and an empty configurations list.
 */
package app.export.json

import app.json.JsonParser
import com.talrerel.osmose.core.model.objects.runtime.Project
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProjectExporterTest {

    @Test
    fun exportsProjectAsJsonThatTheProjectParserReadsBack() {
        val project = Project()
        project.setId(42)
        project.setName("Living room plan")

        val json = ProjectExporter.toJson(project, false)
        val root = JsonParser.parse(json)

        assertEquals(ProjectExporter.exportVersion.toLong(), root.getChildLong("project_export_version"))
        val exported = root.getFirstChild("project")
        assertEquals(42L, exported.getChildLong("id"))
        assertEquals("Living room plan", exported.getChildValue("name"))
        assertEquals("none", exported.getFirstChild("environment").getChildValue("environment_type"))
        assertTrue(exported.getFirstChild("configurations").children.isEmpty())
    }
}
