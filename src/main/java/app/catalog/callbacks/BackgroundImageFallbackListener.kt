/*
 * A Glide listener that, once an image is ready, schedules removal of the holder view's background
 * through ViewUtils. A failed load does nothing here.
 */
package app.catalog.callbacks

import android.graphics.drawable.Drawable
import app.ui.util.ViewUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragmentBackground

class BackgroundImageFallbackListener(private val background: CatalogFragmentBackground.BackgroundHolder) : RequestListener<Drawable> {
    override fun onResourceReady(
        drawable: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        ViewUtils.removeBackgroundDelayed(background.view())
        // Returning false lets Glide still hand the drawable to its target as usual.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        // Returning false leaves the failure to Glide, so the target's own error handling still
        // runs.
        return false
    }
}
