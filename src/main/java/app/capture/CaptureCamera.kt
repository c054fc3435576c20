/*
 * Carries the values of one capture camera as plain mutable fields, marked @JvmField so Java code
 * reads and writes them directly. They start at the origin, with an identity rotation, zero sizes
 * and no photo.
 */
package app.capture

import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3

/**
 * A physical camera as a server capture describes it: where it stood, how it was turned, its
 * sensor and lens, and the photo it took. The engine turns it into a [CaptureResult].
 */
class CaptureCamera {
    @JvmField var position = Vector3()
    @JvmField var rotation = Quaternion()
    @JvmField var sensorSize = 0f
    @JvmField var focalLength = 0f
    @JvmField var depth = 0f
    @JvmField var photo: Pixmap? = null
}
