package app.ui.widgets

import app.preferences.CustomAppPreferences
import me.toptas.fancyshowcase.listener.DismissListener

/**
 * Receives the help id, not the main text, despite the parameter name: once the showcase is
 * closed, the help of that screen is no longer shown by itself.
 */
class ShowCaseDismissListener(
    private val owner: ShowCase,
    private val text: String,
) : DismissListener {
    override fun onDismiss(id: String?) {
        CustomAppPreferences.hideScreen(owner.showCaseView.context, text)
    }

    override fun onSkipped(id: String?) {}
}
