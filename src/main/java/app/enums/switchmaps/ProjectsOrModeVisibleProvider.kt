/*
 * Needs either projects available or the session mode flag, plus the configurator_button_projects
 * resource being true.
 */
package app.enums.switchmaps

import android.content.res.Resources
import app.datalayer.AppSession
import com.talrerel.osmose.android.maga.R

object ProjectsOrModeVisibleProvider : (Resources) -> Boolean {
    override operator fun invoke(it: Resources) =
        (AppSession.current().projectsAvailable() || AppSession.current().modeFlag()) && it.getBoolean(R.bool.configurator_button_projects)
}
