/*
 * Puts a furniture photo into the image view it receives, or the no-photo placeholder when the
 * optional photo is absent.
 */
package app.photo.adapter

import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import app.util.AppUtils
import app.function.Consumer
import app.photo.adapter.CategoryChildAdapter.CategoryChildItem

/**
 * [Consumer] for the furniture's image of a [CategoryChildItem].
 */
class FurnitureImageCallback<T>(
    private val owner: CategoryChildItem,
    private val photo: Optional<*>,
) : Consumer<T> {
    public override fun accept(t: T) {
        // The argument must be a TalrerelImageView, or the cast throws.
        val image = t as TalrerelImageView
        // Load the furniture image
        if (photo.isPresent) {
            // The present photo value must be a String, or the cast throws.
            val request = owner.adapter
                .getRequestManager(image.context)
                .load(photo.get() as String)
            // Options are picked by the adapter's current photo style, so changing that style
            // changes later loads.
            val requestOptions = CategoryChildAdapter.glideOptions[
                owner.adapter.photoStyle
            ]!!
            val styledRequest = request.apply(requestOptions)
            image.set(
                AppUtils.applyPhotoStyle(
                    styledRequest,
                    image,
                    owner.adapter.photoStyle
                )
            )
        } else {
            image.setImageResource(R.drawable.placeholder_no_photo)
        }
    }
}
