/*
 * Fades the recycler view in whenever invoked, whatever screen is passed.
 */
package app.catalog.callbacks

import androidx.recyclerview.widget.RecyclerView
import app.ui.util.TalrerelAnimator
import app.ui.util.TransitionType
import app.ui.widgets.BaseScreen

class RecyclerViewFadeIn(private val view: RecyclerView) : Function1<BaseScreen, Unit> {
    override fun invoke(screen: BaseScreen) {
        TalrerelAnimator.animate(view, TransitionType.ALPHA_IN).apply {
            // The 100 ms delay is set before start() so the fade honours it.
            delay = 100L
            start()
        }
    }
}
