/*
 * Mirrors the home fragment's background listener for slide fragment hosts. It takes no action on
 * failure, and both callbacks return false so Glide still delivers the result or error to its
 * target.
 */
package app.home.buttons

import android.graphics.drawable.Drawable
import app.ui.util.ViewUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talrerel.osmose.android.activities.fragments.home.SlideHomepageFragment.SlideFragmentHost

/**
 * A [RequestListener] for the slide fragment that removes the background of its background view once the image is ready.
 */
class SlideBackgroundListener(private val host: SlideFragmentHost) : RequestListener<Drawable> {
    /**
     * Returning false lets Glide apply its own error handling to the target.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean = false

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // host.backgroundView is read each time a resource is ready, not when the listener is
        // built.
        ViewUtils.removeBackgroundDelayed(host.backgroundView)
        return false
    }
}
