package app.configurator.capture

import app.download.DocumentFiles
import app.geometry.Element
import app.geometry.Layer
import app.geometry.Vector32 as Vector3
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import java.io.File

/**
 * Builds a layer from the current capture draft; every draft.whitePage access is non-null
 * asserted, so create throws if the draft has no white page.
 */
class PhotoCaptureBuilder<T : Layer> internal constructor(
    private val draft: CaptureDraftHolder,
    private val captureName: String?,
    private val origin: Vector3?,
    private val rotation: Vector3?,
    private val scale: Vector3?
) : Layer.LayerFactory<Layer> {
    override fun create(fileName: String): Layer {
        val p = Layer()
        p.title = captureName
        p.startPosition = draft.whitePage!!.gravity()
        p.endPosition = draft.whitePage!!.gyroscope()
        p.position = origin
        p.rotation = rotation
        p.offset = scale
        p.scale = draft.scale()
        p.origin = draft.whitePage!!.maxCameraResolution()
        p.anchor = draft.whitePage!!.focalLength()
        p.pivot = draft.whitePage!!.sensorSize()
        // Copies the draft's main photo into the user capture cache under fileName; label is null
        // when that copy yields absent.
        p.label = Model
            .files()
            .updateUniqueFile(
                Optional.absent(),
                draft.whitePage!!.mainPhoto(),
                File(
                    DocumentFiles.cacheDirectory(DirectoryType.USER_CAPTURE),
                    fileName
                ).absolutePath
            )
            .orNull()
        return p
    }
}
