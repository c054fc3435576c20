/*
 * Opens the video activity for the stored URL on click, but only while the presenter is enabled.
 */
package app.catalog.controller

import android.view.View
import com.talrerel.osmose.android.activities.VideoActivity

class VideoOpenClickListener(
    private val url: String,
    private val presenter: BaseNavigationController
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (presenter.enabled) {
            VideoActivity.launcher.start(presenter.activity, url)
        }
    }
}
