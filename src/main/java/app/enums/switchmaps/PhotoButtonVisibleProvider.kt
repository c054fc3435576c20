/*
 * Shows the photo button only when its resource flag is true and the photo-is-share flag is false.
 */
package app.enums.switchmaps

import android.content.res.Resources
import com.talrerel.osmose.android.maga.R

object PhotoButtonVisibleProvider : (Resources) -> Boolean {
    override operator fun invoke(resources: Resources) =
        resources.getBoolean(R.bool.configurator_button_photo) && !resources.getBoolean(R.bool.configurator_button_photo_is_share)
}
