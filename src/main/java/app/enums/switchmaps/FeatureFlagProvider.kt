package app.enums.switchmaps

import android.content.res.Resources
import app.datalayer.DataLayer

object FeatureFlagProvider : (Resources) -> Int? {
    /**
     * May be null; the resources are ignored.
     */
    override operator fun invoke(it: Resources) = DataLayer.AppSession.current().featureFlag()
}
