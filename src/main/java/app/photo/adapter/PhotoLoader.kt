/*
 * Loads a photo into a cart row's image view, with request options and styling both chosen by the
 * given photo style.
 */
package app.photo.adapter

import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.android.util.views.TalrerelImageView
import app.photo.adapter.CartAdapter.CartAdapterItem
import app.ui.util.ViewUtils
import app.util.PhotoStyle

/**
 * Loads [photo] into the given image view with Glide.
 */
class PhotoLoader(
    private val owner: CartAdapterItem,
    private val photo: Optional<*>,
    private val photoStyle: PhotoStyle
) : Function1<TalrerelImageView, Unit> {
    override fun invoke(it: TalrerelImageView) {
        // The optional must be present, since Guava's get throws on an absent one, and its value
        // must be a String.
        val request = owner.adapter
            .getRequestManager(it.context)
            .load(photo.get() as String)
        val requestOptions = CartAdapter.photoStyleOptions[photoStyle]!!
        val styledRequest = request.apply(requestOptions)
        val requestBuilder = AppUtils.applyPhotoStyle(
            styledRequest,
            it,
            photoStyle
        )
        it.set(requestBuilder)
        // Refreshes the view after the new request has been set on it.
        ViewUtils.refresh(it)
    }
}
