/*
 * Slide view contract: show, hide, refresh, react to a slide selection that may be null, and
 * receive photo point events.
 */
package app.fields.switches

import app.ui.widgets.PhotoPointListener
import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment

interface HomeSlideView : PhotoPointListener {
    fun onSlideSelected(slideType: HomeSlideGridFragment.HomeSlideSelectionType?)

    fun show()

    fun hide()

    fun refresh()
}
