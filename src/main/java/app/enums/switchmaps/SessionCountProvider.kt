/*
 * Returns the session count of the current AppSession; Resources is unused.
 */
package app.enums.switchmaps

import android.content.res.Resources
import app.datalayer.AppSession

object SessionCountProvider : (Resources) -> Int {
    override operator fun invoke(it: Resources) = AppSession.current().sessionCount()
}
