package app.ui.util

import android.view.View
import android.view.animation.Interpolator

/**
 * One resize of [view] by a [ResizeAnimation]: along its height (mode 0) or its width (any other
 * mode), from [startSize] by [sizeDelta], ending exactly at [targetSize]. At the end the view takes
 * [visibilityValue] when [remaining] is zero or less, and [onEnd] runs; [alphaViews] are shown at
 * once when the resize is cancelled.
 */
class ExpandSizeAction(
    val view: View,
    val mode: Int,
    val startSize: Float,
    val targetSize: Int,
    val visibilityValue: Int,
    val remaining: Int,
    val alphaViews: List<View>,
    val interpolator: Interpolator,
    val onEnd: (() -> Unit)?,
) {
    /** How much the size changes over the whole animation. */
    val sizeDelta: Float
        get() = targetSize - startSize
}
