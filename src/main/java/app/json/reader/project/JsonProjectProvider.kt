/*
 * Serves project data from a parsed JSON export as row cursors instead of database queries. Each
 * cursor's readRows walks the "project" children of the provider's root node and adds
 * integer-keyed rows to the output list. Its bindRow copies one such row into an output cursor
 * with typed put calls, keyed by column index. Both read the same JsonProvider held by the base
 * class, so every cursor reflects the single loaded document.
 */
package app.json.reader.project

import app.datalayer.storage.ProjectProvider
import app.error.AppException
import app.json.JsonNode
import app.json.reader.project.JsonEnvironmentProvider.Companion.environmentType
import app.json.reader.provider.JsonProvider
import app.json.reader.provider.JsonProviderBase
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

internal class JsonProjectProvider(provider: JsonProvider) : JsonProviderBase(provider), ProjectProvider {

    override fun linkConfigurationsToProject(projectId: Long, configurationIds: List<Long>) = throw AppException("Not implemented in json provider !")
    /**
     * Hidden-project results come back as a cursor with no rows.
     */
    override fun resultsForHiddenProject() = EmptyResults()
    override fun deleteProject(projectId: Long) = throw AppException("Not implemented in json provider !")

    /**
     * Emits one row per configuration of each project whose id is in projectIds, so an empty set
     * yields no rows. For example, project 7 with configurations 3 and 4 gives the rows (3, 7) and
     * (4, 7).
     */
    override fun linkedConfigurationsFor(projectIds: Set<Long>) = object : JsonRowCursor() {
        override fun readRows(output: MutableList<Map<Int, Any?>>) {
            jsonProject().forEach { p ->
                val id = p.getChildLong("id")
                if (projectIds.contains(id)) {
                    // one row per configuration: configuration id, project id
                    p.getFirstChild("configurations").getChildren().forEach { c ->
                        val row = LinkedHashMap<Int, Any?>()
                        row[0] = c.getChildLong("id")
                        row[1] = id
                        output.add(row)
                    }
                }
            }
        }

        // Both columns are ids, so both are bound as longs in the order readRows stored them.
        override fun bindRow(output: JsonRowCursor, input: Map<Int, Any?>) {
            output.putLong(0, input[0])
            output.putLong(1, input[1])
        }
    }


    override fun resultsFor(onlyVisible: Boolean, onlyHidden: Boolean, projectId: Optional<Long>, searchValues: Optional<ProjectSearch>) = object : JsonRowCursor() {
        override fun readRows(output: MutableList<Map<Int, Any?>>) {
            jsonProject().forEach { p ->
                val row = LinkedHashMap<Int, Any?>()
                val id = p.getChildLong("id")
                // An absent projectId keeps every project, while a present one skips all projects
                // whose id differs.
                if (projectId.isPresent && projectId.get() != id) {
                    return@forEach
                }

                row.put(0, id)
                row.put(1, p.getChildValue("name"))
                row.put(2, p.getChildValue("date"))
                // Column 3 comes from the node reached through the environmentType extension
                // imported from JsonEnvironmentProvider, not from the project node itself.
                row.put(3, p.environmentType.getChildValue("environment_type"))
                row.put(4, null)

                output.add(row)
            }
        }

        // Column 0 is bound as a long and columns 1 to 4 as strings, including the null stored in
        // column 4.
        override fun bindRow(output: JsonRowCursor, input: Map<Int, Any?>) {
            output.putLong(0, input[0])
            output.putString(1, input[1])
            output.putString(2, input[2])
            output.putString(3, input[3])
            output.putString(4, input[4])
        }
    }

    /**
     * Yields one single-column row per project, in the order the projects appear in the JSON.
     */
    override fun allProjectIds(onlyVisible: Boolean) = object : JsonRowCursor() {
        override fun readRows(output: MutableList<Map<Int, Any?>>) {
            jsonProject().forEach { p ->
                val row = LinkedHashMap<Int, Any?>()
                row[0] = p.getChildLong("id")
                output.add(row)
            }
        }

        override fun bindRow(output: JsonRowCursor, input: Map<Int, Any?>) {
            output.putLong(0, input[0])
        }
    }

    override fun createBasicProjectInfo(project: Project, visible: Boolean, hiddenMainProject: Boolean): Long {
        throw AppException("Not implemented in json provider !")
    }

    override fun updateBasicProjectInfo(project: Project) {
        throw AppException("Not implemented in json provider !")
    }

    override fun unlinkConfigurationsFromProject(projectId: Long, configurationIds: List<Long>) {
        throw AppException("Not implemented in json provider !")
    }

    /**
     * Reports that this provider does not persist what it serves.
     */
    override fun isPersistentStorage() = false

    private fun jsonProject(): List<JsonNode> = projectsFrom(provider)

    companion object {
        // A document without a "project" key yields an empty list, so every cursor above reads
        // zero rows instead of failing. It lives in the companion object so it can be called
        // without a JsonProjectProvider.
        fun projectsFrom(provider: JsonProvider): List<JsonNode> {
            return provider.json.children["project"] ?: emptyList()
        }
    }
}
