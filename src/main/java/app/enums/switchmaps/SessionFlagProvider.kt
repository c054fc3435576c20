/*
 * Returns the session flag of the current AppSession; Resources is unused.
 */
package app.enums.switchmaps

import android.content.res.Resources
import app.datalayer.AppSession

object SessionFlagProvider : (Resources) -> Boolean {
    override operator fun invoke(it: Resources) = AppSession.current().sessionFlag()
}
