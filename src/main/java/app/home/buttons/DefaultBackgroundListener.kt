/*
 * Glide listener for the home view's default background image. When a load succeeds, it asks
 * ViewUtils to remove the background of homeView.defaultBackground after a delay. A failed load
 * changes nothing, and both callbacks return false so Glide still handles the target.
 */
package app.home.buttons

import android.graphics.drawable.Drawable
import app.ui.util.ViewUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class DefaultBackgroundListener(private val homeView: HomeFragmentView) :
    RequestListener<Drawable> {

    /**
     * Failure leaves the default background untouched.
     */
    override fun onLoadFailed(
        e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
    ): Boolean = false

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        ViewUtils.removeBackgroundDelayed(homeView.defaultBackground)
        return false
    }
}
