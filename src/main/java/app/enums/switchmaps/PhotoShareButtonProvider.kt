/*
 * Returns the configurator_button_photo_is_share boolean resource, the flag
 * PhotoButtonVisibleProvider negates.
 */
package app.enums.switchmaps

import android.content.res.Resources
import com.talrerel.osmose.android.maga.R

object PhotoShareButtonProvider : (Resources) -> Boolean {
    override operator fun invoke(resources: Resources) = resources.getBoolean(R.bool.configurator_button_photo_is_share)
}
