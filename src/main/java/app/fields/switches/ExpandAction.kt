/*
 * A no-argument function object. It reloads and resets its SearchView, sets the second grid's
 * height to wrap content, then starts an expand-height animation and an alpha-in animation on that
 * grid.
 */
package app.fields.switches

import android.view.ViewGroup
import app.ui.util.TalrerelAnimator
import app.ui.util.TransitionType

class ExpandAction(val owner: SearchView) : () -> Unit {
    override fun invoke() {
        SearchView.reloadItemsInternal(owner)
        owner.initValue()
        owner.getGrid2().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT
        /* Expand the view. */
        TalrerelAnimator.animate(
            owner.getGrid2(),
            TransitionType.EXPAND_HEIGHT
        ).start()
        TalrerelAnimator.animate(owner.getGrid2(), TransitionType.ALPHA_IN).start()
    }
}
