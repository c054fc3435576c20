/*
 * Fades a view in while loading and out when loading ends, using a flag that tracks the requested
 * state. Each call animates only when the flag actually changes, and the animation is posted, so
 * it reads the flag when it runs.
 */
package app.ui.widgets

import android.view.View
import app.list.HeaderFooterAdapter
import app.ui.util.TalrerelAnimator
import app.ui.util.TransitionType

/**
 * Manages loading on a view.
 */
class LoadingView(val view: View) {

    private var isDisplayed = false

    /**
     * Starts loading only if the adapter has no data yet.
     */
    fun startLoadingOn(adapter: HeaderFooterAdapter<*>) {
        // Data already there: nothing to load.
        if (adapter.dataCount != 0) {
            return
        }
        // Repeated starts while already shown post nothing.
        val shouldUpdate = !isDisplayed
        isDisplayed = true
        if (shouldUpdate) {
            view.post { updateVisibility() }
        }
    }

    fun startLoading() {
        val shouldUpdate = !isDisplayed
        isDisplayed = true
        if (shouldUpdate) {
            view.post { updateVisibility() }
        }
    }

    fun endLoading() {
        val shouldUpdate = isDisplayed
        isDisplayed = false
        if (shouldUpdate) {
            // If loading starts again within these 150 ms, the flag is true again when this runs,
            // so it fades in rather than out.
            view.postDelayed({ updateVisibility() }, 150)
        }
    }

    private fun updateVisibility() {
        TalrerelAnimator.animate(view, if (isDisplayed) TransitionType.ALPHA_IN else TransitionType.ALPHA_OUT).start()
    }
}
