package app.photo.adapter

import app.util.AppUtils
import com.talrerel.osmose.android.util.views.TalrerelImageView
import app.function.Consumer
import app.photo.adapter.CategoryChildAdapter.CategoryChildItem

/**
 * [Consumer] for the furniture's image of a [CategoryChildItem].
 */
class PhotoCallback<T>(
    private val owner: CategoryChildItem,
) : Consumer<T> {
    public override fun accept(t: T) {
        // The consumer must be given an TalrerelImageView, or the cast throws.
        val image = t as TalrerelImageView

        // Load the furniture image
        val request = owner.adapter.getRequestManager(image.context)
            .load(owner.content().mainPhoto()
                .get() as String)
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
    }
}
