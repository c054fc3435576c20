package app.home.buttons

import android.view.View

/**
 * Sends a shortcut selection with no shortcut; the controller must be set beforehand.
 */
class SearchButtonClickListener(private val owner: HomeFragmentViewButtons) : View.OnClickListener {
    override fun onClick(v: View?) {
        (owner.controller!! as HomeController).onShortcutSelected(null)
    }
}
