/*
 * Answers the capture storage queries from the parsed JSON behind provider instead of a database.
 * The room and server capture queries both go through environmentValue, which builds a one-column
 * row cursor. Its readRows walks every project node and keeps those whose id equals the requested
 * one. It applies the given reader to the project's environment node and adds a row only when the
 * reader returns a value; bindRow then copies that value into column 0. The companion gives other
 * readers the same path to a project's environment and room.
 */
package app.json.reader.project

import app.capture.factory.EnvironmentData
import app.datalayer.DataResult
import app.datalayer.storage.CaptureStorage
import app.error.AppException
import app.json.JsonNode
import app.json.reader.provider.JsonProvider
import app.json.reader.provider.JsonProviderBase
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture

/**
 * Read-only capture source over the parsed export. An exported environment only holds its type,
 * its server capture or its 3D room: user and white page captures are never exported, so their
 * cursors have no rows, and every write throws AppException.
 */
internal class JsonEnvironmentProvider(provider: JsonProvider) : JsonProviderBase(provider), CaptureStorage {

    /**
     * One row per project with the given id whose environment holds a room: the room
     * configuration id.
     */
    override fun queryRoom(id: Long): DataResult = environmentValue(id) { environment ->
        environment.getOptionalChild("room").orNull()?.getChildLong("id")
    }

    /**
     * One row per project with the given id whose environment names a server capture: its id.
     */
    override fun queryServerCapture(id: Long): DataResult = environmentValue(id) { environment ->
        environment.getChildLong("server_capture")
    }

    /**
     * These four ignore their arguments and return an empty result whatever the type or ids.
     */
    override fun queryCaptures(type: BaseCapture.CaptureType, id: Long): DataResult = EmptyResults()

    override fun queryVerticalityFiles(type: BaseCapture.CaptureType, ids: List<Long>): DataResult = EmptyResults()

    override fun queryMask(type: BaseCapture.CaptureType, captureId: Long): DataResult = EmptyResults()

    override fun queryCaptureFiles(type: BaseCapture.CaptureType, id: Long): DataResult = EmptyResults()

    /**
     * Each write below throws before doing anything, so a caller saving through this storage must
     * be prepared for AppException.
     */
    override fun insertMasks(type: BaseCapture.CaptureType, capture: Set<BaseCapture>): List<Long> = throw AppException("Not implemented in json provider !")

    override fun insertCaptures(type: BaseCapture.CaptureType, captures: Set<BaseCapture>, parent: Long): List<Long> = throw AppException("Not implemented in json provider !")

    override fun updateMask(capture: BaseCapture) = throw AppException("Not implemented in json provider !")

    override fun updateCapture(capture: BaseCapture, vararg pagesOption: EnvironmentData.CaptureSavingMode) = throw AppException("Not implemented in json provider !")

    override fun linkConfigurations(orders: List<Pair2<Long, Long>>) = throw AppException("Not implemented in json provider !")

    override fun linkServerCaptures(withIds: List<Pair2<Long, Long>>): List<Long> = throw AppException("Not implemented in json provider !")

    override fun deleteMask(type: BaseCapture.CaptureType, id: Long) = throw AppException("Not implemented in json provider !")

    override fun deleteCapture(type: BaseCapture.CaptureType, id: Long) = throw AppException("Not implemented in json provider !")

    /**
     * Example: with project nodes of ids 3 and 5, queryServerCapture(5) gives one row holding 12
     * when project 5's environment has server_capture 12. When that value is absent, or there is
     * no project 5, it gives no rows.
     */
    private fun environmentValue(projectId: Long, read: (JsonNode) -> Long?): DataResult = object : JsonRowCursor() {
        override fun readRows(output: MutableList<Map<Int, Any?>>) {
            JsonProjectProvider.projectsFrom(provider).forEach { project ->
                if (project.getChildLong("id") == projectId) {
                    // A null result from the reader adds no row, so the cursor may be empty.
                    read(project.environmentType)?.let { value -> output.add(mapOf(0 to value)) }
                }
            }
        }

        override fun bindRow(output: JsonRowCursor, input: Map<Int, Any?>) {
            // Column 0 holds the value that readRows stored under key 0.
            output.putLong(0, input[0])
        }
    }

    /**
     * Kept in the companion so other readers of the export can reach a project's environment and
     * room without an instance.
     */
    companion object {
        /**
         * The environment node of a project node.
         */
        val JsonNode.environmentType: JsonNode
            get() = getFirstChild("environment")

        /**
         * The configuration of the project node that is not in its configuration list: the
         * configuration of its 3D room, or null when its environment has no room.
         */
        fun defaultConfiguration(projectNode: JsonNode): JsonNode? =
            projectNode.getOptionalChild("environment").orNull()?.getOptionalChild("room")?.orNull()
    }
}
