/*
 * Returns displayWebLinkIn3d from the current AppSession settings; Resources is unused.
 */
package app.enums.switchmaps

import android.content.res.Resources
import app.datalayer.AppSession

object WebLinkIn3dProvider : (Resources) -> Boolean {
    override operator fun invoke(it: Resources) =
        AppSession.current().settings().displayWebLinkIn3d
}
