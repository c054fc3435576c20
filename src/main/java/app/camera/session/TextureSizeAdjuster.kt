/*
 * Shapes the camera view's texture to the fragment's preview size, which must be non-null when
 * this runs. In landscape it passes width and height as they are; in any other orientation it
 * swaps them, so the texture's ratio follows the screen.
 */
package app.camera.session

import android.content.res.Configuration
import android.util.Size

import com.talrerel.osmose.android.activities.fragments.camera.CameraFragmentV21
import com.talrerel.osmose.android.activities.fragments.camera._CameraFragmentBase

internal class TextureSizeAdjuster(private val fragment: CameraFragmentV21) : (com.talrerel.osmose.android.activities.fragments.camera.CameraView) -> Unit {

    // Matches the texture's aspect ratio to the preview size for the current orientation
    override fun invoke(cameraView: com.talrerel.osmose.android.activities.fragments.camera.CameraView) {
        val orientation = cameraView.resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            cameraView.getTextureView().setAspectRatio(
                    fragment.previewSize!!.width, fragment.previewSize!!.height)
        } else {
            // Any orientation other than landscape, portrait included, swaps the sides: a
            // 1920x1080 preview gives a 1080:1920 ratio.
            cameraView.getTextureView().setAspectRatio(
                    fragment.previewSize!!.height, fragment.previewSize!!.width)
        }
    }

}
