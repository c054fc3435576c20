/*
 * Returns the session state of the current AppSession; Resources is unused.
 */
package app.enums.switchmaps

import android.content.res.Resources
import app.datalayer.AppSession

object SessionStateProvider : (Resources) -> SessionState {
    override operator fun invoke(it: Resources) = AppSession.current().sessionState()
}
