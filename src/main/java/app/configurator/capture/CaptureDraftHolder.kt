/*
 * Mutable holder of the white page editor's draft, the last edited points and the capture to save.
 * scale derives the field of view from the draft's sensor height and focal length, and reads
 * whitePage with !!, so it needs a draft set. Example: a sensor height of 24 and a focal length of
 * 24 give 2·atan(0.5), about 53.1 degrees.
 */
package app.configurator.capture

import com.badlogic.gdx.math.MathUtils
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.drafts.WhitePageDraft
import com.talrerel.osmose.core.model.objects.runtime.environments.drafts.WhitePagePoints
import kotlin.math.atan

/**
 * The white page editor's draft: the white page photo being edited, the page points the user last
 * edited and the white page capture built from them, which [SaveCaptureCallable] saves.
 */
class CaptureDraftHolder {
    /** The white page draft of the displayed project, null when there is none or once released. */
    var whitePage: WhitePageDraft? = null

    /** The page points last edited, absent until the user edits them. */
    var lastEditedPoints: Optional<WhitePagePoints> = Optional.absent()

    /** The capture built from the edited draft, absent until there is one. */
    var captureToSave: Optional<WhitePageCapture> = Optional.absent()

    /** The vertical field of view of the camera that took the white page photo, in degrees. */
    fun scale(): Float =
        (2.0 * atan(whitePage!!.sensorSize().y / (whitePage!!.focalLength().y * 2.0))).toFloat() * MathUtils.radiansToDegrees

    /**
     * release clears only whitePage; the edited points and the capture are kept.
     */
    companion object {
        /** Lets go of the holder's white page draft. */
        @JvmStatic
        fun release(holder: CaptureDraftHolder) {
            holder.whitePage = null
        }
    }
}
