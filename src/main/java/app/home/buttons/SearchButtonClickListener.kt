package app.home.buttons

import android.view.View
import androidx.fragment.app.Fragment
import app.activities.base.BaseActivity
import app.catalog.controller.HomeController
import app.fields.switches.BaseController

/**
 * Sends a shortcut selection with no shortcut; the home controller of the fragment's screen must
 * exist beforehand.
 */
class SearchButtonClickListener(private val owner: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val controller = (owner.activity as BaseActivity).getController(BaseController.ControllerPlacement.HOME)
        (controller!! as HomeController).onShortcutSelected(null)
    }
}
