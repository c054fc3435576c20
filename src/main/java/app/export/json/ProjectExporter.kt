package app.export.json

import app.util.AppUtils
import app.json.TalrerelJsonWriter
import com.talrerel.osmose.core.model.objects.runtime.Project

/** Transforms a Project object to a JSON string.  */
class ProjectExporter private constructor(project: Project) {
    /**
     * The copy built by the companion toJson, so export never alters the caller's project.
     */
    private val project: Project

    /** @return A JSON representation of the inner Project.
     */
    fun toJson(): String {
        // TalrerelJsonWriter is opened here and closed by end(); the project object is nested inside it.
        val writer = TalrerelJsonWriter(true)
        val configurationIds = IdCounter()

        // Written before the project so a reader can check the version against minVersion first.
        writer.writeInteger("project_export_version", exportVersion)
        val projectWriter = ProjectWriter(configurationIds)
        writer.beginObject("project")
        projectWriter.accept(writer, project)
        writer.endObject()

        return writer.build()
    }

    companion object {
        /** @return The minimum version of the file system for exported projects to be valid and
         * supported.
         */
        val minVersion: Int
            get() = 1

        /**
         * @param removeId Whether ids are removed from the exported copy of the project.
         * @return A JSON representation of the given Project.
         */
        fun toJson(project: Project, removeId: Boolean): String {
            // Ids are removed from a copy only; the original project keeps its ids.
            val copy = project.copy()
            if (removeId) {
                copy.removeAllIds()
            }
            return ProjectExporter(copy).toJson()
        }

        /** @return Name of the file used for export.
         */
        fun fileName(project: Project): String {
            val prefix = "project"
            // An empty name falls back to "project", giving "project.proj".
            val projectName = if (project.name().isEmpty()) prefix else AppUtils.safeFileName(project.name())
            return projectName + ".proj"
        }

        /**
         * @return The current version of the file system for exported projects.
         */
        val exportVersion: Int
            get() = 1
    }

    init {
        this.project = project
    }
}
