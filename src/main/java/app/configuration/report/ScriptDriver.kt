package app.configuration.report

import app.analytics.ServiceLocator

import com.google.common.io.Files
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import app.catalog.categories.AppComponent
import app.command.CommandFactory
import app.command.edit.ScreenshotSizeCommand
import app.json.JsonParser
import java.io.File
import java.nio.charset.Charset

/**
 * Provide the next camera positions and other script commands for the ongoing Export process.
 */
internal class ScriptDriver {
    //region ---------------------------------------------------------------------------------- Members
    /** Key of the script, read from its `script` entry. */
    val scriptKey: String
    /** Batch being executed. */
    lateinit var currentBatch: ConfigurationBatchSettings
    /** Next batches to execute. Left to right. */
    internal val pendingBatches = mutableListOf<ConfigurationBatchSettings>()
    //endregion

    //region ------------------------------------------------------------------------ Camera positions
    /** @return the keys of all the camera positions of the current batch, `null` if it has none. */
    fun getAllCameraPositionKeys(): List<String?>? {
        val positions = currentBatch.cameraPositions
        // Returns null rather than an empty list, so callers can tell a batch with no positions
        // apart.
        return if (positions.isEmpty()) {
            null
        } else {
            positions.map { it.namingKey }
        }
    }

    /** @return the current camera position of the batch, or a default one once its positions are exhausted. */
    fun getCurrentCameraPosition() = if (currentBatch.sequenceNumber < currentBatch.cameraPositions.size) {
        currentBatch.cameraPositions[currentBatch.sequenceNumber]
    } else {
        val app = ServiceLocator.get<AppComponent>()
        NamedCameraPosition(null, app.stateManager.buildDefaultCameraPose(), null, null)
    }

    /** @return the camera position for the next shot; the following shot takes the position after it. */
    fun cameraSetup(): NamedCameraPosition {
        val position = getCurrentCameraPosition()
        toNextCameraPosition()
        return position
    }

    /** A shot failed: the next item starts again from the first camera position. */
    fun registerError() {
        currentBatch.sequenceNumber = 0
    }

    /** @return `true` iff there is a next position we can move the camera to. */
    fun hasNextCameraPosition() = currentBatch.sequenceNumber + 1 < currentBatch.cameraPositions.size
    //endregion

    //region --------------------------------------------------------------------------- Next products
    fun hasNextProducts() = currentBatch.hasProducts() || pendingBatches.isNotEmpty()

    /** Makes the next pending batch current and applies its screenshot resolution, if it has one. */
    fun loadNextBatch(): ConfigurationBatchSettings {
        // Callers must check pendingBatches is not empty first; removeAt(0) throws otherwise.
        currentBatch = pendingBatches.removeAt(0)
        currentBatch.resolution?.let {
            val factory = CommandFactory.instance
            // The resolution is queued as a command, not applied at once, so it takes effect when
            // the queue runs.
            ScreenshotSizeCommand(factory.manager).apply {
                width = it.x
                height = it.y
            }.let(factory.queue::enqueue)
        }
        return currentBatch
    }
    //endregion

    fun toNextCameraPosition() {
        // Wraps back to 0 after the last position, e.g. with 3 positions: 0, 1, 2, 0.
        if (hasNextCameraPosition()) {
            ++currentBatch.sequenceNumber
        } else {
            currentBatch.sequenceNumber = 0
        }
    }

    //region ------------------------------------------------------------------------------ Script file
    companion object ScriptFiles {
        /** @return `true` iff the file exists. */
        fun scriptFileExists() = scriptFile().exists()

        fun scriptFile() = File(
            Model.files().externalFileFor(
                ExternalDirectoryType.DOWNLOADS_GENERAL,
                "script.json"
            )
        )
    }
    //endregion

    init {
        // Reads the whole script file with the platform default charset; a missing file makes
        // construction throw, so callers check scriptFileExists first.
        val scriptContent = Files.asCharSource(scriptFile(), Charset.defaultCharset()).read()
        val script = JsonParser.parse(scriptContent)
        // A script without a `script` entry fails here with a NullPointerException.
        scriptKey = script.getChildValue("script")!!

        val batches = script.getFirstChild("batches").getChildren()
        // Batches keep file order; the first one is taken off at once, so the list holds only
        // those still to run.
        pendingBatches += batches.map(::ConfigurationBatchSettings)
        // An empty `batches` array makes removeAt(0) throw, so a script needs at least one batch.
        currentBatch = loadNextBatch()
    }
}
