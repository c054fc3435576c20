/*
 * Fills the inflated showcase layout by rendering the HTML text into its main text view and making
 * its close button hide the owner's showcase.
 */
package app.ui.widgets

import android.text.Html
import android.view.View
import android.widget.TextView
import com.talrerel.osmose.android.maga.R
import me.toptas.fancyshowcase.listener.OnViewInflateListener

class ShowCaseInflateListener(
    private val owner: ShowCase,
    private val text: String,
) : OnViewInflateListener {
    override fun onViewInflated(view: View) {
        // Both lookups are forced non-null, so the layout must contain both views.
        @Suppress("DEPRECATION")
        view.findViewById<TextView>(R.id.showcase_main_text)!!.text = Html.fromHtml(text)
        view.findViewById<View>(R.id.showcase_close_button)!!.setOnClickListener { owner.showCaseView.hide() }
    }
}
