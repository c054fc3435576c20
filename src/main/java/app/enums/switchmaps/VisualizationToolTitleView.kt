/*
 * Drives one panel's title, subtitle and whole bar through a single fade helper. bindViews looks
 * up the title and subtitle, and free clears them, so the title and subtitle setters do nothing
 * before binding or after freeing. The bar itself stays reachable the whole time. Every visibility
 * change builds a new alpha-in or alpha-out transition on its target and starts it, instantly when
 * animate is false.
 */
package app.enums.switchmaps

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.ui.util.AnimationType
import app.ui.util.TalrerelAnimator
import app.ui.util.TransitionType
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.FragmentViewContent

/**
 * The title bar of a configurator tool panel: a title, hidden while there is none, and an
 * optional subtitle line. [view] is the bar itself, or the title text when the bar is only that.
 */
class VisualizationToolTitleView(val view: View) : FragmentViewContent(view) {
    private var title: TextView? = null
    private var subtitle: View? = null

    override fun bindViews(savedState: Bundle?) {
        // A TextView root serves as the title itself; any other root is searched by id. The
        // subtitle is looked up either way and stays null when no such view is found.
        title = view as? TextView ?: view.findViewById(R.id.visualization_tool_title)
        subtitle = view.findViewById(R.id.visualization_tool_subtitle)
    }

    override fun free() {
        title = null
        subtitle = null
    }

    /** Shows the title, or hides it when [text] is null. */
    fun setTitle(text: String?, animate: Boolean) {
        val titleView = title ?: return
        // Hiding leaves the old text in place, so it stays visible while the fade-out runs.
        if (text != null) {
            titleView.text = text
        }
        show(titleView, text != null, animate)
    }

    /** Shows or hides the subtitle line. */
    fun setSubtitle(visible: Boolean, animate: Boolean) {
        subtitle?.let { show(it, visible, animate) }
    }

    /** Shows or hides the whole bar. */
    fun setContentVisible(visible: Boolean, animate: Boolean) {
        // view is never cleared by free, so this still acts after freeing.
        show(view, visible, animate)
    }

    private fun show(target: View, visible: Boolean, animate: Boolean) {
        TalrerelAnimator.create(target, if (visible) TransitionType.ALPHA_IN else TransitionType.ALPHA_OUT)
            .setMode(if (animate) AnimationType.ANIMATE else AnimationType.INSTANT)
            .start()
    }
}
