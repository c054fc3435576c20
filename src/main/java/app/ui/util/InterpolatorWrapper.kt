/*
 * Interpolator that forwards every call to the source's interpolator, read anew on each call.
 */
package app.ui.util

import android.view.animation.Interpolator

public class InterpolatorWrapper constructor(public val source: ExpandSizeAction) : Interpolator {

    override fun getInterpolation(time: Float): Float = source.interpolator.getInterpolation(time)
}
