package app.chooser.actions

import android.view.View
import app.core.access.Controllers
import app.core.controller.Controller
import app.core.controller.toolbox.modes.ToolboxMode

/**
 * Stateless singleton, so one instance serves every view it is attached to.
 */
object NoToolboxClickListener : View.OnClickListener {

    /**
     * The clicked view is ignored; any click closes the toolbox.
     */
    override fun onClick(view: View) {
        (Controllers.get() as Controller).toolbox.setMode(ToolboxMode.NO_TOOLBOX)
    }
}
