/*
 * Maps an AR capture result to a UserCapture. The factory given to UserCapture.from stores the
 * frame under the file name it is called with, then builds the element that describes the capture.
 */
package app.cache

import app.capture.CaptureResult
import app.download.DocumentFiles
import app.geometry.Element
import app.geometry.Vector32
import app.settings.ApiComponent
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import io.reactivex.functions.Function

/**
 * Turns a frame the user captured in AR into a user capture: the frame's image is stored among the
 * user captures under the capture's new file name, and the capture keeps the camera it was seen
 * from (position, direction, up and field of view).
 */
object UserCaptureMapper : Function<CaptureResult, UserCapture> {
    override fun apply(result: CaptureResult): UserCapture = UserCapture.from(Element.Factory<Element> { fileName ->
        val pixmap = result.pixmap ?: throw IllegalStateException("The captured frame has no image")
        val photo = ApiComponent.getInstance().storePixmap(pixmap, DocumentFiles.cacheDirectory(DirectoryType.USER_CAPTURE), fileName, false)
        val element = Element()
        element.label = photo.absolutePath
        element.position = Vector32(result.position.x, result.position.y, result.position.z)
        // The element's fields are reused for the camera: rotation holds the view direction,
        // offset the up vector and scale the field of view.
        element.rotation = Vector32(result.direction.x, result.direction.y, result.direction.z)
        element.offset = Vector32(result.up.x, result.up.y, result.up.z)
        element.scale = result.fieldOfView
        element
    })
}
