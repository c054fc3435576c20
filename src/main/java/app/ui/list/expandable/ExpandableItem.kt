/*
 * A view holder that animates the height of its animatedView when its row is clicked. After the
 * adapter's click handling, it asks isExpanded for the target state and animates toward it.
 * isExpanded returns false unless a subclass overrides it. The expanded flag skips calls that
 * would repeat the current state, and nothing animates while animatedView is null.
 */
package app.ui.list.expandable

import android.view.View
import app.ui.util.AnimationMode
import app.ui.util.TransitionType
import app.ui.util.TalrerelAnimator
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

abstract class ExpandableItem(
    view: View, adapter: FlexibleAdapter<*>,
    handlePayloads: Boolean
) : FlexibleViewHolder(view, adapter, handlePayloads) {
    var animatedView: View? = null
    /**
     * Starts true, so an expand call before the first collapse does nothing.
     */
    var expanded = true

    constructor(view: View, adapter: FlexibleAdapter<*>) : this(view, adapter, false)

    open fun isExpanded(position: Int): Boolean {
        return false
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (animatedView != null) {
            if (isExpanded(flexibleAdapterPosition)) {
                expand(AnimationMode.ANIMATE)
            } else {
                collapse(AnimationMode.ANIMATE)
            }
        }
    }

    fun collapse(animType: AnimationMode) {
        if (expanded && animatedView != null) {
            val anim = TalrerelAnimator.create(animatedView!!, TransitionType.COLLAPSE_HEIGHT)
            anim.mode = animType
            anim.start()
            expanded = false
        }
    }

    fun expand(animType: AnimationMode) {
        if (!expanded && animatedView != null) {
            val anim = TalrerelAnimator.create(animatedView!!, TransitionType.EXPAND_HEIGHT)
            anim.mode = animType
            anim.start()
            expanded = true
        }
    }
}
