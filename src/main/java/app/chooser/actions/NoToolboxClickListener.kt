/*
 * Single shared click handler that tells the app presenter to show no toolbox, whichever view was
 * clicked.
 */
package app.chooser.actions

import android.view.View
import app.cart.configurator.ConfiguratorUi.Toolbox
import app.catalog.categories.AppComponent
import app.controller.Controllers

object NoToolboxClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        Controllers.get<AppComponent>().presenter.showToolbox(Toolbox.NO_TOOLBOX)
    }
}
