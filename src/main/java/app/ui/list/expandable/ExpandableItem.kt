package app.ui.list.expandable

import android.view.View
import app.ui.util.AnimationMode
import app.ui.util.TransitionType
import app.ui.util.TalrerelAnimator as ViewAnimator
import f1.a.b.c

/**
 * Holder that expands or collapses animatedView on click; nothing animates until animatedView is
 * set.
 */
abstract class ExpandableItem(
    view: View, adapter: f1.a.a.g<*>,
    handlePayloads: Boolean
) : c(view, adapter, handlePayloads) {
    var animatedView: View? = null
    /**
     * Starts as expanded, so the first collapse animates while an initial expand does nothing.
     */
    var expanded = true

    constructor(view: View, adapter: f1.a.a.g<*>) : this(view, adapter, false)

    /**
     * Defaults to false, so without an override every click collapses.
     */
    open fun isExpanded(position: Int): Boolean {
        return false
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (animatedView != null) {
            // The adapter position decides the target state, and collapse or expand returns early
            // when the view is already in that state.
            if (isExpanded(b())) {
                expand(AnimationMode.ANIMATE)
            } else {
                collapse(AnimationMode.ANIMATE)
            }
        }
    }

    fun collapse(animType: AnimationMode) {
        if (expanded && animatedView != null) {
            val anim = ViewAnimator.create(animatedView!!, TransitionType.COLLAPSE_HEIGHT)
            anim.animMode = animType
            anim.start()
            expanded = false
        }
    }

    fun expand(animType: AnimationMode) {
        if (!expanded && animatedView != null) {
            val anim = ViewAnimator.create(animatedView!!, TransitionType.EXPAND_HEIGHT)
            anim.animMode = animType
            anim.start()
            expanded = true
        }
    }
}
