/*
 * Builds a Layer from a capture draft's white-page readings and caller-supplied name, position,
 * rotation and scale. It also registers the draft's main photo under a file in the user-capture
 * cache.
 */
package app.configurator.capture

import app.download.DocumentFiles
import app.geometry.Element
import app.geometry.Layer
import app.geometry.Vector32 as Vector3
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import java.io.File

class PhotoCaptureBuilder<T : Layer> internal constructor(
    private val draft: CaptureDraftHolder,
    private val captureName: String?,
    private val origin: Vector3?,
    private val rotation: Vector3?,
    private val scale: Vector3?
) : Layer.LayerFactory<Layer> {
    /**
     * Every !! requires draft.whitePage to be non-null. The constructor's scale goes to offset,
     * while layer.scale comes from draft.scale().
     */
    override fun create(fileName: String): Layer {
        val layer = Layer()
        layer.title = captureName
        layer.startPosition = draft.whitePage!!.gravity()
        layer.endPosition = draft.whitePage!!.gyroscope()
        layer.position = origin
        layer.rotation = rotation
        layer.offset = scale
        layer.scale = draft.scale()
        layer.origin = draft.whitePage!!.maxCameraResolution()
        layer.anchor = draft.whitePage!!.focalLength()
        layer.pivot = draft.whitePage!!.sensorSize()
        // Holds the path updateUniqueFile returns for mainPhoto, aimed at fileName in the
        // USER_CAPTURE cache, with no existing file; absent becomes null.
        layer.label = Model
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
        return layer
    }
}
