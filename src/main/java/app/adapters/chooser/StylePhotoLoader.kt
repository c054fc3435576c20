/*
 * Loads a section photo into a TalrerelImageView with the options for the adapter's photoStyle,
 * plus applyPhotoStyle. An absent path gives the center-cropped no-photo placeholder. It matches
 * the non-circular branch of ItemPhotoLoader.
 */
package app.adapters.chooser

import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView

class StylePhotoLoader(
    private val section: ChooserContentAdapter.ChooserItem,
    private val photoPath: Optional<String>
) : (TalrerelImageView) -> Unit {

    override operator fun invoke(source: TalrerelImageView) =
        with(section.adapter) {
            if (photoPath.isPresent) {
                // applyPhotoStyle gets the view and style along with the request, and its result
                // is what set receives.
                AppUtils.applyPhotoStyle(
                    getRequestManager(source.context)
                        .load(photoPath.get())
                        .apply(ChooserContentAdapter.glideOptions[photoStyle]!!), source,
                    photoStyle
                ).let { source.set(it) }
            }
            else {
                with(getRequestManager(source.context).load(R.drawable.placeholder_no_photo)
                    .apply(ChooserContentAdapter.centerCropOptions)) {
                    source.set(this)
                }
            }
        }
}
