/*
 * Returns the mode flag of the current AppSession on each call; Resources is unused.
 */
package app.enums.switchmaps

import android.content.res.Resources
import app.datalayer.AppSession

object ModeFlagProvider : (Resources) -> Boolean {
    override operator fun invoke(it: Resources) = AppSession.current().modeFlag()
}
