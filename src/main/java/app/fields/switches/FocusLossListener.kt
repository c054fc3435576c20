/*
 * Applies the owner's search action when a watched view loses focus; gaining focus does nothing.
 */
package app.fields.switches

import android.view.View
import app.fields.switches.BaseNavigationController.SearchView

class FocusLossListener(val owner: SearchView<*, *>) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            // applySearchAction must be set before focus is lost, or the !! throws
            // NullPointerException.
            owner.applySearchAction!!.invoke()
        }
    }
}
