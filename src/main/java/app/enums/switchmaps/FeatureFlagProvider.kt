/*
 * Returns the feature flag of the current AppSession, possibly null; Resources is unused.
 */
package app.enums.switchmaps

import android.content.res.Resources
import app.datalayer.AppSession

object FeatureFlagProvider : (Resources) -> Int? {
    override operator fun invoke(it: Resources) = AppSession.current().featureFlag()
}
