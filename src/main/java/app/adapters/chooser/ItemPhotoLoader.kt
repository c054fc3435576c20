/*
 * Loads a chooser item's photo into a TalrerelImageView when called with that view. It builds a
 * Glide request from the request manager of the item's adapter, using that adapter's
 * circularPhotos flag and photoStyle, and hands the request to the view through set. Without a
 * photo path, it loads the no-photo placeholder with center-crop options.
 */
package app.adapters.chooser

import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.BasePart

class ItemPhotoLoader(
    private val photoPath: Optional<String>,
    private val item: ChooserContentAdapter.ChooserItem,
    part: BasePart<*>,
    chooserItem: PartChooserItem
) : (TalrerelImageView) -> Unit {

    override operator fun invoke(source: TalrerelImageView) =
        with(item.adapter) {
            // With a photo path, the request uses circle options when circularPhotos is set, and
            // otherwise the per-style options plus the style-specific AppUtils.applyPhotoStyle step.
            if (photoPath.isPresent) {
                with(
                    getRequestManager(source.context).load(photoPath.get()).let {
                        // Circle options replace the per-style options here, so the
                        // applyPhotoStyle step is left out in this case.
                        if (circularPhotos) it.apply(
                            ChooserContentAdapter.circleOptions
                        )
                        else AppUtils.applyPhotoStyle(
                            it.apply(ChooserContentAdapter.glideOptions[photoStyle]!!), source, photoStyle
                        )
                    }
                ) {
                    source.set(this)
                }
            }
            else {
                // An absent path gives the no-photo drawable with centerCropOptions, whatever
                // photoStyle is.
                with(getRequestManager(source.context).load(R.drawable.placeholder_no_photo)
                    .apply(ChooserContentAdapter.centerCropOptions)) {
                    source.set(this)
                }
            }
        }
}
