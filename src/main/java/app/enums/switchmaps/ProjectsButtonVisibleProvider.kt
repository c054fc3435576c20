/*
 * True only when the current session has projects available and the configurator_button_projects
 * resource is true.
 */
package app.enums.switchmaps

import android.content.res.Resources
import app.datalayer.AppSession
import com.talrerel.osmose.android.maga.R

object ProjectsButtonVisibleProvider : (Resources) -> Boolean {
    override operator fun invoke(it: Resources) =
        AppSession.current().projectsAvailable() && it.getBoolean(R.bool.configurator_button_projects)
}
